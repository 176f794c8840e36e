/*
 * Login screen that checks the two input fields and network, hands the credentials to AsyncLogin,
 * and offers the steps a login needs: fetch the server's JSON reply, test it, store the user's
 * data in the "preferences" file, check the stored user type and open MainActivity. The json field
 * links these steps, since receiveLogin fills it and checkIfLoggedIn and saveUserParams parse it,
 * so receiveLogin must have returned true first. These methods are public and are not called from
 * within this activity, so the caller sets their order. The progress dialog and the Flashbar
 * messages give feedback along the way.
 */
package metadata.es.controlaccesofacial;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.andrognito.flashbar.Flashbar;
import com.andrognito.flashbar.anim.FlashAnim;
import com.android.volley.RequestQueue;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import metadata.es.controlaccesofacial.modelo.UsuarioLogin;
import metadata.es.controlaccesofacial.tareasasincronas.AsyncLogin;

public class LoginActivity extends AppCompatActivity {
    private RequestQueue queue;

    EditText usuario;
    EditText password;

    private ProgressDialog progressDialog;

    KenBurnsView kbv;
    View form_login;
    View imglogo;
    View darkoverlay;
    View label_signup;
    // To place views vertically outside of screen
    private DisplayMetrics dm;

    Button botonEntrar;
    /**
     * Raw response body from the last successful receiveLogin call; it stays null until then, and
     * the parsing methods need it set.
     */
    String json;
    String result = "";
    String passkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        dm = getResources().getDisplayMetrics();

        form_login = findViewById(R.id.form_login);
        imglogo = findViewById(R.id.loginLogo);
        kbv = findViewById(R.id.background);
        darkoverlay = findViewById(R.id.loginView1);
        label_signup = findViewById(R.id.label_signup);


        // Each Ken Burns pan and zoom of the background lasts 20000 ms, easing in and out.
        RandomTransitionGenerator generator = new RandomTransitionGenerator(20000, new AccelerateDecelerateInterpolator());
        kbv.setTransitionGenerator(generator);


        // Logo, overlay and sign-up label fade in after 500 to 600 ms; the overlay stops at 0.6
        // alpha so the background still shows through.
        imglogo.animate().setStartDelay(500).setDuration(200).alpha(1).start();
        darkoverlay.animate().setStartDelay(500).setDuration(200).alpha(0.6f).start();
        label_signup.animate().setStartDelay(600).setDuration(200).alpha(1).start();
        // Moves the form one full screen height down with zero duration, so the next animation
        // slides it up from below the screen.
        form_login.animate().translationY(dm.heightPixels).setStartDelay(00).setDuration(0).start();
        // Brings the form back to its place over 150 ms after a 600 ms delay, in step with the
        // sign-up label fading in.
        form_login.animate().translationY(0).setDuration(150).alpha(1).setStartDelay(600).start();

        botonEntrar = findViewById(R.id.button);
        usuario = findViewById(R.id.usuarioText);
        password = findViewById(R.id.passwordText);

        botonEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 initLogIn(v);
            }
        });

    }





    public void initLogIn(View v){
        // Both fields must be non-empty; a value of only spaces still passes, and receiveLogin
        // strips those spaces from the user name.
        if(!usuario.getText().toString().equals("") && !password.getText().toString().equals("")) {

            if (isNetworkAvailable()) {
                // The user name and password go to AsyncLogin as its two arguments, in that order.
                new AsyncLogin(this).execute(usuario.getText().toString(),password.getText().toString());
            } else if (!isNetworkAvailable()) {
                new Flashbar.Builder(this)
                        .gravity(Flashbar.Gravity.BOTTOM)
                        .title(getBaseContext().getString(R.string.login_error))
                        .message(getBaseContext().getString(R.string.noconexion))
                        .backgroundColorRes(R.color.error)
                        .showIcon(0.8f, ImageView.ScaleType.CENTER_CROP) //shows image with 0.8 scale and CENTER_CROP scale
                        .icon(R.drawable.baseline_error_24)
                        .iconColorFilterRes(R.color.white)
                        .duration(5000)
                        .iconAnimation(FlashAnim.with(this)
                                .animateIcon()
                                .pulse()
                                .alpha()
                                .duration(750)
                                .accelerate()
                        )
                        .enableSwipeToDismiss()
                        .build()
                        .show();
            }
        }
        else {
            // Shown when either field is empty; no network check or request happens then.
            new Flashbar.Builder(this)
                    .gravity(Flashbar.Gravity.BOTTOM)
                    .title(getBaseContext().getString(R.string.login_error))
                    .message(getBaseContext().getString(R.string.novacio))
                    .backgroundColorRes(R.color.error)
                    .showIcon(0.8F,ImageView.ScaleType.CENTER_CROP)
                    .icon(R.drawable.baseline_error_24)
                    .iconColorFilterRes(R.color.white)
                    .duration(5000)
                    .iconAnimation(FlashAnim.with(this)
                            .animateIcon()
                            .pulse()
                            .alpha()
                            .duration(750)
                            .accelerate()
                    )
                    .enableSwipeToDismiss()
                    .build()
                    .show();
        }
    }




    public boolean isNetworkAvailable() {
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, so the method returns false instead of
        // dereferencing it.
        NetworkInfo mNetworkInfo = mgr.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }
        return false;
    }


    /**
     * Does blocking network I/O, so it must run off the main thread, where Android throws
     * NetworkOnMainThreadException. Returns true only when the whole body was read into json.
     */
    public boolean receiveLogin(String usuario, String password){



        StringBuffer stringBuffer = new StringBuffer("");
        try {

            // The base URL comes from the login.url system property, or else the default shown.
            // The user name has its spaces removed and is percent-encoded; the password is
            // percent-encoded, so "ana lopez" and "a/b" give ".../passkey/analopez/a%2Fb".
            String link = System.getProperty("login.url", "https://login.example/services/rest/login/passkey/")
                    + Uri.encode(usuario.replace(" ", "")) + "/" + Uri.encode(password);

            // These replacements only change a base URL that contains the {usuario} or {password}
            // placeholders, and they insert the raw, unencoded values.
            link = link.replace("{usuario}", usuario);
            link = link.replace("{password}", password);
            URL url = new URL(link);

            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestProperty("User-Agent", "");
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            // For an HTTP error status this throws an IOException, which the catch below turns
            // into a false result.
            InputStream inputStream = connection.getInputStream();

            // Read the input stream into a String
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            // Lines are joined without their line breaks, which JSON parsing does not need.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }

            json = stringBuffer.toString();


        } catch (IOException e) {
            e.printStackTrace();
            // A malformed URL also ends here, since MalformedURLException is an IOException.
            return false;
        }
        return true;
    }

    public boolean checkIfLoggedIn(){
        JsonObject obtained = (new Gson()).fromJson(json, JsonObject.class);
        // toString on a JsonElement keeps JSON syntax, so the check needs resultado to be the
        // number 1, not the string "1", and a passkey other than the empty string "". For example,
        // {"resultado":1,"passkey":"abc"} gives "1" and "\"abc\"", so the result is true.
        if (obtained.get("resultado").toString().equals("1") && !(obtained.get("passkey").toString()).equals("\"\"")){
            return true;
        }
        return false;
    }


    public void saveUserParams(){
        // GUARDAMOS LO RECIBIDO EN SHARED PREFERENCIES

        JsonObject obtained = (new Gson()).fromJson(json, JsonObject.class);
        // objusuario is turned back into text and parsed a second time into the UsuarioLogin
        // model.
        UsuarioLogin objUsuario = (new Gson()).fromJson(obtained.get("objusuario").toString(),UsuarioLogin.class);

        String usuario = objUsuario.getUsuario();
        String tipoUsuario = objUsuario.getTipoUsuario();
        String subcontrata = objUsuario.getNombreSubcontrata();
        // Kept with its surrounding quotes from toString, such as "\"abc\"", which the substring
        // below strips to abc.
        String passkey = obtained.get("passkey").toString();
        // usuarioConEmpleado and versionCA must both be present in the response, because they are
        // read before any check, even though versionCA may not be stored.
        Boolean usuarioConEmpleado = obtained.get("usuarioConEmpleado").getAsBoolean();
        Boolean accedeControlAcceso = objUsuario.isAccedeControlAcceso();
        Boolean versionCA = obtained.get("versionCA").getAsBoolean();

        SharedPreferences.Editor editor = getSharedPreferences("preferences", MODE_PRIVATE).edit();
        editor.putString("tipoUsuario",tipoUsuario);
        editor.putString("nombreSubcontrata",subcontrata);
        editor.putString("usuario",usuario);

        // Hay que cortar la passwork en el primer y ultimo caracter porque son las comillas
        // Cutting the passwork in the first and los caracter, because are the quotation marks

        editor.putString("passkey",passkey.substring(1,passkey.length()-1));
        // Marks that a login has completed on this device.
        editor.putBoolean("firstTime",false);
        editor.putBoolean("usuarioConEmpleado",usuarioConEmpleado);
        editor.putBoolean("accedeControlAcceso",accedeControlAcceso);

        // versionCA is written only for users with access control; for the others, any value left
        // from an earlier login stays in the file.
        if(accedeControlAcceso == true)
        {
            editor.putBoolean("versionCA",versionCA);
        }


        // commit writes to disk at once, before it returns, so the values are in place for
        // whatever runs next.
        editor.commit();
    }

    public void retrieveData(){
        // Recuperamos en caso de ser guardado correctamente , el shared preferences
        SharedPreferences sharedPref = getSharedPreferences("preferences", MODE_PRIVATE);
        // "X" is the default when no user has been saved, so a missing type fails the "G" check
        // and shows the error.
        String tipoUsuario=sharedPref.getString("tipoUsuario", "X");

        // Only shows the message for a type other than "G"; it does not navigate or clear the
        // stored data.
        if(!tipoUsuario.equals("G")){
            // No puede logearse de contenido Web
            new Flashbar.Builder(this)
                    .gravity(Flashbar.Gravity.BOTTOM)
                    .title(getBaseContext().getString(R.string.login_error))
                    .message(getBaseContext().getString(R.string.tipo_usuario))
                    .backgroundColorRes(R.color.error)
                    .showIcon(0.8F,ImageView.ScaleType.CENTER_CROP)
                    .icon(R.drawable.baseline_error_24)
                    .iconColorFilterRes(R.color.white)
                    .duration(5000)
                    .iconAnimation(FlashAnim.with(this)
                            .animateIcon()
                            .pulse()
                            .alpha()
                            .duration(750)
                            .accelerate()
                    )
                    .enableSwipeToDismiss()
                    .build()
                    .show();
        }



    }

    public void goToMainActivity()
    {
        Intent i = new Intent(this,MainActivity.class);
        startActivity(i);
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }

    public void iniciarDialogo(String texto)
    {
        // Indeterminate and not cancelable, so the user can't dismiss it; only cancelarDialogo
        // closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(texto);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    public void cancelarDialogo()
    {
        // Does nothing if no dialog was ever shown or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }




    /**
     * Same style as the other errors: bottom of the screen, 5000 ms, pulsing icon, swipe to
     * dismiss.
     */
    public void toastUsuarioSinAcceso(){
        new Flashbar.Builder(this)
                .gravity(Flashbar.Gravity.BOTTOM)
                .title(getApplicationContext().getString(R.string.login_error))
                .message(getApplicationContext().getString(R.string.usuarioSinPermiso))
                .backgroundColorRes(R.color.error)
                .showIcon(0.8F,ImageView.ScaleType.CENTER_CROP)
                .icon(R.drawable.baseline_error_24)
                .iconColorFilterRes(R.color.white)
                .duration(5000)
                .iconAnimation(FlashAnim.with(this)
                        .animateIcon()
                        .pulse()
                        .alpha()
                        .duration(750)
                        .accelerate()
                )
                .enableSwipeToDismiss()
                .build()
                .show();
    }

    /**
     * Uses the same error title and style as the others but shows the text it is given, for
     * messages built elsewhere.
     */
    public void toastMensaje(String mensaje){
        new Flashbar.Builder(this)
                .gravity(Flashbar.Gravity.BOTTOM)
                .title(getApplicationContext().getString(R.string.login_error))
                .message(mensaje)
                .backgroundColorRes(R.color.error)
                .showIcon(0.8F,ImageView.ScaleType.CENTER_CROP)
                .icon(R.drawable.baseline_error_24)
                .iconColorFilterRes(R.color.white)
                .duration(5000)
                .iconAnimation(FlashAnim.with(this)
                        .animateIcon()
                        .pulse()
                        .alpha()
                        .duration(750)
                        .accelerate()
                )
                .enableSwipeToDismiss()
                .build()
                .show();
    }
}
