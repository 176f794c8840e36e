/*
 * Drives LoginActivity's form against SignInServer, whose accounts are read from usuarios.json.
 * Good credentials store usuario, tipoUsuario and a passkey in the preferences and open
 * MainActivity. Empty fields, no network, a wrong password, an unreachable service and a user who
 * is not staff each leave the login open, showing its own message and starting no activity.
 */
package metadata.es.controlaccesofacial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {

    /**
     * A fresh LoginActivity for each attempt, so two calls in one test do not share state on
     * screen.
     */
    private LoginActivity entrar(String usuario, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usuarioText)).setText(usuario);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        login.findViewById(R.id.button).performClick();
        // Drains the background sign-in and what it posts back, so the outcome is settled when
        // this returns.
        esperar();
        return login;
    }

    /** The login stays on screen with this message and no session. */
    private static void rechazado(LoginActivity login, int mensaje) {
        assertTrue(muestra(login, login.getString(mensaje)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void goodCredentialsStoreTheSessionAndOpenMain() {
        LoginActivity login = entrar("gestor", "Obra2024");
        SharedPreferences prefs = login.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        assertEquals("gestor", prefs.getString("usuario", null));
        assertEquals("G", prefs.getString("tipoUsuario", null));
        String passkey = prefs.getString("passkey", "");
        // The passkey must be longer than two characters and contain no double quote, so a value
        // kept with surrounding quotes, or an empty quoted one, fails.
        assertTrue(passkey.length() > 2 && !passkey.contains("\""));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The login must finish so that back does not return to it from MainActivity.
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutAsking() {
        rechazado(entrar("gestor", ""), R.string.novacio);
        rechazado(entrar("", "Obra2024"), R.string.novacio);
        // The refusal comes before any request: no dialog at all, a progress one included, was
        // ever shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noNetworkIsSaid() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app must refuse before trying the sign-in service.
        shadowOf(cm).setActiveNetworkInfo(null);
        rechazado(entrar("gestor", "Obra2024"), R.string.noconexion);
    }

    @Test
    public void wrongPasswordAndUnreachableServiceAreTold() {
        rechazado(entrar("gestor", "mal"), R.string.usuario_pass_incorrecto);
        // With SignInServer stopped the next attempt cannot connect, and must give error_logueo
        // rather than the wrong-credentials message.
        signIn.stop();
        rechazado(entrar("gestor", "Obra2024"), R.string.error_logueo);
    }

    @Test
    public void aUserWhoIsNotStaffIsNotLetIn() {
        // A user who is not staff gets the same generic error_logueo as an unreachable service,
        // and no session.
        rechazado(entrar("consulta", "Web2024"), R.string.error_logueo);
    }
}
