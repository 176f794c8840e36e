package metadata.es.controlaccesofacial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    private LoginActivity entrar(String usuario, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usuarioText)).setText(usuario);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        login.findViewById(R.id.button).performClick();
        esperar();
        return login;
    }

    @Test
    public void goodCredentialsStoreTheSessionAndOpenMain() {
        LoginActivity login = entrar("gestor", "Obra2024");
        SharedPreferences prefs = login.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        assertEquals("gestor", prefs.getString("usuario", null));
        assertEquals("G", prefs.getString("tipoUsuario", null));
        String passkey = prefs.getString("passkey", "");
        assertTrue(passkey.length() > 2 && !passkey.contains("\""));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsItsBar() {
        LoginActivity login = entrar("gestor", "mal");
        assertTrue(muestra(login, login.getString(R.string.usuario_pass_incorrecto)));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
