package metadata.es.controlaccesofacial.Util;

import java.net.InetAddress;

/**
 * Tells whether a host answers on the network before a request is sent to it.
 */
public class ComprobarConexion {

    private static final int TIMEOUT_MS = 2000;

    /**
     * False when the host does not answer in time, its name does not resolve, or anything fails.
     */
    public boolean isOnlineNet(String ip) {
        try {
            return InetAddress.getByName(ip).isReachable(TIMEOUT_MS);
        } catch (Exception e) {
            return false;
        }
    }
}
