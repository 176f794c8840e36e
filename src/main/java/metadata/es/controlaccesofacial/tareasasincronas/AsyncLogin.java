/*
 * Runs a login attempt off the UI thread for a LoginActivity. A progress dialog opens first, then
 * the background step asks the activity to send the credentials and check the session. On the UI
 * thread, the resulting string decides whether to load data and open the main screen or show an
 * error toast.
 */
package metadata.es.controlaccesofacial.tareasasincronas;

import android.content.Context;
import android.os.AsyncTask;

import metadata.es.controlaccesofacial.LoginActivity;
import metadata.es.controlaccesofacial.R;

public class AsyncLogin extends AsyncTask<String, Void, String> {
    Context context;

    public AsyncLogin (Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        ((LoginActivity) context).iniciarDialogo(context.getString(R.string.iniciandosesion));
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] and params[1] are the two login arguments, so execute needs at least two
        // strings.
        if (((LoginActivity) context).receiveLogin(params[0],params[1])) {
            if (((LoginActivity) context).checkIfLoggedIn())
            {
                ((LoginActivity) context).saveUserParams();
                return "OK";
            } else {
                return "INCORRECTO";
            }
        } else {
            return "NORESPONSE";
        }
    }

    @Override
    protected void onPostExecute (String resultado) {
        ((LoginActivity) context).cancelarDialogo();
        // Only OK with user type G and versionCA not false (missing counts as true) moves on. An
        // OK for any other user type falls to the generic error toast.
        if (resultado.equals("OK")
                && context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("tipoUsuario","X").equals("G") //comprobamos el tipo de usuario
                && context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("versionCA",true)) { //comprobamos si tenemos la versión de CA
            ((LoginActivity) context).retrieveData();
            ((LoginActivity) context).goToMainActivity();
        } else {
            if (resultado.equals("INCORRECTO")) ((LoginActivity) context).toastMensaje(context.getString(R.string.usuario_pass_incorrecto));
            else {
                ((LoginActivity) context).toastMensaje(context.getString(R.string.error_logueo));
            }
        }
    }
}
