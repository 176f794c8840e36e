/*
 * Sends one PeticionRest as JSON by POST to port 8080 at the given ip, with the request type as
 * the last URL segment, and reports the outcome on a MainActivity. onPreExecute shows a blocking
 * progress dialog. doInBackground fills the fields resultado, resultadoPeticion and mensaje, and
 * onPostExecute reads them to rebuild the list and show a message. For the registro_empleado
 * action, the dialog gets a Cancelar button that starts a second task of this class sending
 * cancelar_reconocimiento_activo.
 */
package metadata.es.controlaccesofacial.tareasasincronas;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import metadata.es.controlaccesofacial.MainActivity;
import metadata.es.controlaccesofacial.R;
import metadata.es.controlaccesofacial.Util.AnadirLog;
import metadata.es.controlaccesofacial.Util.ComprobarConexion;
import metadata.es.controlaccesofacial.modelo.PeticionRest;
import metadata.es.controlaccesofacial.modelo.ResultadoListadoEmpleado;

public class AsyncNexus extends AsyncTask <PeticionRest, Void, Boolean> {

    private Context context;
    /**
     * resultadoPeticion stays empty unless the background step sets it, to "1" for success or "0"
     * for failure. While it is empty, onPostExecute shows nothing.
     */
    private String resultadoPeticion = "", mensaje = "";
    private ResultadoListadoEmpleado resultado;
    private ComprobarConexion comprobarConexion = new ComprobarConexion();
    private AnadirLog anadirLog = new AnadirLog();
    private PeticionRest peticion;
    private String ip, accion;
    private ProgressDialog progressDialog;

    public AsyncNexus (Context context, String ip, String accion) {
        this.context = context;
        this.ip = ip;
        this.accion = accion;
    }

    @Override
    protected void onPreExecute() {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.cargar_datos));
            if (accion.equals("registro_empleado")) {
                // Cancelling sends a separate request on the thread pool executor, so it can run
                // alongside this still-running task, then closes the dialog.
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        peticion = new PeticionRest();
                        peticion.setTipoPeticion("cancelar_reconocimiento_activo");
                        peticion.setIp(ip);
                        new AsyncNexus(context, ip, "cancelar_reconocimiento_activo").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, peticion);
                        dialog.cancel();
                    }
                });
            }
            progressDialog.setIndeterminate(true);
            // The dialog is not cancelable, so the back key cannot close it; only onPostExecute or
            // the Cancelar button dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            anadirLog.insert(context, e.toString());
            ((MainActivity) context).mensajePantalla("Problemas comunicándose con el servidor de lectores. Por favor inténtelo de nuevo más tarde.", "0");
        }
    }

    @Override
    protected Boolean doInBackground(PeticionRest... peticion) {
        try {
            // When the reachability check fails, no connection is opened and a
            // network-configuration error is reported instead.
            if (comprobarConexion.isOnlineNet(ip)) {
                Gson gson = new Gson();
                String jsonToSend = gson.toJson(peticion[0]);
                URL url = new URL("http://" + ip + ":8080/nexus2/rest/nexus_android/" + peticion[0].getTipoPeticion());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                connection.setRequestProperty("Accept", "application/json");
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
                writer.write(jsonToSend);
                writer.flush();
                // Closing the writer completes the request body before getInputStream reads the
                // reply.
                writer.close();
                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                BufferedReader buffereader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String inputLine;
                while ((inputLine = buffereader.readLine()) != null) {
                    sb.append(inputLine);
                }
                buffereader.close();
                resultado = gson.fromJson(sb.toString(), ResultadoListadoEmpleado.class);
                // Any result code other than "0" counts as success. A null parse leaves both
                // fields untouched, so the empty resultadoPeticion makes onPostExecute show
                // nothing.
                if (resultado != null && !resultado.getResultado().equals("0")) {
                    resultadoPeticion = "1";
                    mensaje = resultado.getMensaje();
                } else {
                    if (resultado != null) {
                        mensaje = "Error, " + resultado.getMensaje() + ".";
                        resultadoPeticion = "0";
                    }
                }
            } else {
                mensaje = "Ha ocurrido un error, revíse la configuración y el estado de conexión de red con el centro de trabajo.";
                resultadoPeticion = "0";
            }
        }  catch (Exception e) {
            mensaje = "Ha ocurrido un error en la comunicación, intentelo de nuevo más tarde.";
            resultadoPeticion = "0";
        }
        // The return value is always true; the outcome travels through the fields instead.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean terminado) {
        progressDialog.dismiss();
        if (!resultadoPeticion.equals(""))
        {
            // The list is rebuilt only on success. A mensaje of exactly one space suppresses the
            // on-screen message, and the second argument tells the screen "ok" or "error".
            if (resultadoPeticion.equals("1")) ((MainActivity) context).construirRecycler(resultado); //construimos el recycler
            if (!mensaje.equals(" ")) {
                ((MainActivity) context).mensajePantalla(mensaje, resultadoPeticion.equals("1") ? "ok" : "error");
            }
        }
    }
}
