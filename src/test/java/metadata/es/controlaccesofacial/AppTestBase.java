package metadata.es.controlaccesofacial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.NexusServer;
import standin.SignInServer;

/**
 * Starts both stand-ins for each test, points login.url at the sign-in one, and runs the app's
 * AsyncTasks on an executor that the test drains.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected NexusServer nexus;
    protected SignInServer signIn;
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void startStandIns() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MainActivity.ipBBDD = "";
        MainActivity.filtro = "";
        MainActivity.bloqueado = false;
        nexus = new NexusServer("stubs/servers/nexus.json");
        signIn = new SignInServer("stubs/servers/usuarios.json");
        System.setProperty("login.url", signIn.url());
    }

    @After
    public void stopStandIns() {
        nexus.stop();
        signIn.stop();
        executor.shutdownNow();
    }

    /** Runs the pending background work and what it posts back, until nothing is left. */
    protected void esperar() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a session as LoginActivity.saveUserParams does. */
    protected void sesion() {
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("firstTime", false).putString("usuario", "gestor").putString("tipoUsuario", "G").commit();
    }

    /** Whether a view of the activity (a Flashbar's among them) shows this text. */
    protected static boolean muestra(Activity activity, String texto) {
        return contiene(activity.getWindow().getDecorView(), texto);
    }

    private static boolean contiene(View view, String texto) {
        if (view instanceof TextView && texto.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contiene(((ViewGroup) view).getChildAt(i), texto)) {
                    return true;
                }
            }
        }
        return false;
    }
}
