package metadata.es.controlaccesofacial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.NexusServer;
import standin.SignInServer;

/**
 * Not a test: starts the app as its host does, with both stand-ins running and login.url pointing
 * at the sign-in one, creates the launcher activity and prints which screen opened. The README's
 * start command runs it; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        NexusServer nexus = new NexusServer("stubs/servers/nexus.json");
        SignInServer signIn = new SignInServer("stubs/servers/usuarios.json");
        System.setProperty("login.url", signIn.url());
        try {
            Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            }
            System.out.println("Pantalla abierta: " + screen.getClass().getSimpleName());
        } finally {
            nexus.stop();
            signIn.stop();
        }
    }
}
