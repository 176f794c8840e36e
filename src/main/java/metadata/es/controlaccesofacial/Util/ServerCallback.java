/*
 * Callback interface that receives a server response as a JSONObject.
 */
package metadata.es.controlaccesofacial.Util;

import org.json.JSONObject;

public interface ServerCallback {
    void onSuccess(JSONObject response);
}
