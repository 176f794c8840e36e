/*
 * Checks how the launcher activity chooses between the login screen and the employee list. With no
 * stored session MainActivity finishes and hands over to LoginActivity, whose form must end fully
 * shown. With a session and an address it lists at once, and logging out wipes the preferences so
 * the next launch goes back to login.
 */
package metadata.es.controlaccesofacial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

    /**
     * Shared check that MainActivity has handed over: it is finishing, its next intent targets
     * LoginActivity, and that same intent is replayed into a new LoginActivity.
     */
    private static void abreLogin(MainActivity main) {
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Two seconds of main-looper time must be enough for any delayed reveal of the form to
        // finish, with alpha at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View form = login.findViewById(R.id.form_login);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(1f, form.getAlpha(), 0.01f);
    }

    @Test
    public void withoutSessionMainActivityHandsOverToLogin() {
        abreLogin(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void withSessionAndStoredAddressMainListsAtOnce() {
        // abrirMain stores a session for gestor and this address, then drains the listing, so the
        // rows are already bound.
        MainActivity main = abrirMain("127.0.0.1");
        assertEquals("gestor", main.getSupportActionBar().getSubtitle());
        assertFalse(main.isFinishing());
        assertEquals(4, filas(main));
        // The launch listing must be the first request the server records.
        assertEquals("listado", nexus.recibidas().get(0).getTipoPeticion());
    }

    @Test
    public void logOutClearsTheSessionAndTheNextLaunchAsksForLogin() {
        // null stores no address; only the session matters for logging out.
        MainActivity main = abrirMain(null);
        shadowOf(main).clickMenuItem(R.id.cerrar_sesion);
        assertTrue(main.isFinishing());
        // Every key must be gone, not only usuario, since the whole map is checked for emptiness.
        assertTrue(main.getSharedPreferences("preferences", Context.MODE_PRIVATE).getAll().isEmpty());
        abreLogin(Robolectric.buildActivity(MainActivity.class).setup().get());
    }
}
