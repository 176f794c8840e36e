package metadata.es.controlaccesofacial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import metadata.es.controlaccesofacial.Util.DBHelper;
import metadata.es.controlaccesofacial.modelo.Configuracion;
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

    /** Starts MainActivity with a session and, unless null, the server address stored. */
    protected ActivityController<MainActivity> lanzarMain(String ip) {
        sesion();
        if (ip != null) {
            new DBHelper(RuntimeEnvironment.getApplication()).inserConfiguracion(new Configuracion(1, ip));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        esperar();
        return controller;
    }

    protected MainActivity abrirMain(String ip) {
        return lanzarMain(ip).get();
    }

    /** The row at this position of the employee list, laid out. */
    protected static View fila(MainActivity main, int posicion) {
        RecyclerView recycler = main.findViewById(R.id.recycleId);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 5000);
        return recycler.findViewHolderForAdapterPosition(posicion).itemView;
    }

    protected static int filas(MainActivity main) {
        RecyclerView.Adapter adapter = ((RecyclerView) main.findViewById(R.id.recycleId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Whether the row's method icon shows the employee registered (green). */
    protected static boolean verde(View fila, int icono) {
        return new PorterDuffColorFilter(Color.parseColor("#00C853"), PorterDuff.Mode.SRC_ATOP)
                .equals(((ImageView) fila.findViewById(icono)).getColorFilter());
    }

    /** Presses a button of the latest (support library) alert dialog. */
    protected static void pulsar(int boton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(boton).performClick();
    }

    protected static String texto(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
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
