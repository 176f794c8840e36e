/*
 * Exercises MainActivity's employee list against NexusServer: saving the server address from the
 * settings dialog, the order, text and colours of the rows, errors from an unreachable or refusing
 * server, search filtering, the detail dialog, the reset action and tablet labels. Each test opens
 * MainActivity through AppTestBase, drains background work with esperar and inspects the requests
 * the server recorded through recibidas.
 */
package metadata.es.controlaccesofacial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import metadata.es.controlaccesofacial.Util.DBHelper;
import standin.NexusServer;

public class MainListTest extends AppTestBase {

    /**
     * Opens settings from the menu, checks that the field shows the stored address, types the new
     * one, accepts and drains whatever the save starts.
     */
    private void guardarDireccion(MainActivity main, String actual, String nueva) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText ip = dialog.findViewById(R.id.ip);
        assertEquals(actual, ip.getText().toString());
        ip.setText(nueva);
        pulsar(DialogInterface.BUTTON_POSITIVE);
        esperar();
    }

    /**
     * Polls up to 100 times, sleeping 20 ms and idling the main looper between tries, so it waits
     * about two seconds of real time before the final assert fails the test.
     */
    private static void hasta(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 100 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condicion.getAsBoolean());
    }

    @Test
    public void settingsStoreTheAddressInRowOneAndList() {
        MainActivity main = abrirMain(null);
        // The first save starts from an empty field, because abrirMain(null) stored no address.
        guardarDireccion(main, "", "localhost");
        guardarDireccion(main, "localhost", "127.0.0.1");
        DBHelper db = new DBHelper(main);
        assertEquals("127.0.0.1", db.getConfiguracionById(1).getIp());
        // Both saves must update row 1 in place, leaving a single CONFIGURACION row.
        assertEquals(1, db.getReadableDatabase().rawQuery("select * from CONFIGURACION", null).getCount());
        // Exactly two requests reached the server across the launch and both saves.
        assertEquals(2, nexus.recibidas().size());
        assertEquals(4, filas(main));

        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        guardarDireccion(main, "127.0.0.1", "localhost");
        assertEquals("localhost", db.getConfiguracionById(1).getIp());
    }

    @Test
    public void listIsSortedCapitalisedAndColouredByStateAndRegistration() {
        MainActivity main = abrirMain("127.0.0.1");
        // The expected rows, in order; each name ends with a space.
        String[] nombres = {"Carmen Sáez ", "José García López ", "María Pérez ", "Ángel Núñez Ruiz "};
        String[] colores = {"#009900", "#009900", "#ff7b00", "#ff0000"};
        // Each string reads idImagen3, idImagen2 and idImagen5 in that order, with 1 where the
        // icon has the green filter; for example, "100" for José means that only idImagen3 is
        // green.
        String[] registros = {"000", "100", "010", "001"};
        for (int i = 0; i < 4; i++) {
            View fila = fila(main, i);
            assertEquals(nombres[i], texto(fila, R.id.idNombre));
            assertEquals(Color.parseColor(colores[i]), ((TextView) fila.findViewById(R.id.idNombre)).getCurrentTextColor());
            assertEquals(registros[i], (verde(fila, R.id.idImagen3) ? "1" : "0") + (verde(fila, R.id.idImagen2) ? "1" : "0") + (verde(fila, R.id.idImagen5) ? "1" : "0"));
        }
        // Row 1 is José, whose DNI is shown in its own field.
        assertEquals("12345678Z", texto(fila(main, 1), R.id.idDni));

        // The floating button lists again, which is the second request recorded.
        main.findViewById(R.id.fab).performClick();
        esperar();
        assertEquals(2, nexus.recibidas().size());
    }

    @Test
    public void aServerThatDoesNotAnswerIsToldAndTheAppGoesOn() {
        // No request reaches the server from this address, as the last assert checks, and the
        // communication error is shown.
        MainActivity main = abrirMain("127.0.0.2");
        assertTrue(muestra(main, "Ha ocurrido un error en la comunicación, intentelo de nuevo más tarde."));
        // An address that is not a valid host name gives the configuration message instead of the
        // communication one.
        guardarDireccion(main, "127.0.0.2", "[servidor]");
        assertTrue(muestra(main, "Ha ocurrido un error, revíse la configuración y el estado de conexión de red con el centro de trabajo."));
        // Neither failure closes the activity; the list simply stays empty.
        assertFalse(main.isFinishing());
        assertEquals(0, filas(main));
        assertEquals(0, nexus.recibidas().size());
    }

    @Test
    public void aRefusalOfTheServerIsShownAndTheListKept() throws Exception {
        MainActivity main = abrirMain("127.0.0.1");
        // The running server is replaced by one built from a temporary file with no employees or
        // devices, so the delete is refused. Reassigning the nexus field lets stopStandIns stop
        // the new server.
        nexus.stop();
        File vacio = File.createTempFile("nexus", ".json");
        Files.writeString(vacio.toPath(), "{\"empleados\":[],\"equipos\":[]}");
        nexus = new NexusServer(vacio.getPath());
        // Called directly with employee 101 and type 3, skipping the row dialog, and then
        // confirmed.
        main.confirmarBorrado(101, 3);
        pulsar(DialogInterface.BUTTON_POSITIVE);
        esperar();
        assertTrue(muestra(main, "Error, el empleado 101 no existe."));
        // The refusal message is shown, and the four rows listed at launch stay.
        assertEquals(4, filas(main));
    }

    @Test
    public void searchFiltersByNameSurnameOrDniAndSurvivesANewListing() throws Exception {
        MainActivity main = abrirMain("127.0.0.1");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("jose", false);
        hasta(() -> filas(main) == 1);
        assertEquals("José García López ", texto(fila(main, 0), R.id.idNombre));
        // An empty query brings back all four rows.
        search.setQuery("", false);
        hasta(() -> filas(main) == 4);
        search.setQuery("nuñez", false);
        hasta(() -> filas(main) == 1);
        search.setQuery("saez", false);
        hasta(() -> filas(main) == 1 && texto(fila(main, 0), R.id.idNombre).equals("Carmen Sáez "));
        search.setQuery("87654", false);
        hasta(() -> filas(main) == 1 && texto(fila(main, 0), R.id.idDni).equals("87654321X"));

        // After a fresh listing from the floating button, the last query, 87654, is applied again,
        // so only its row remains.
        main.findViewById(R.id.fab).performClick();
        esperar();
        assertEquals(1, filas(main));
        assertEquals("87654321X", texto(fila(main, 0), R.id.idDni));
    }

    @Test
    public void detailShowsDniJobSubcontractorAndState() {
        MainActivity main = abrirMain("127.0.0.1");
        // Row 2 is María Pérez, whose detail dialog shows each field after its Spanish label.
        fila(main, 2).findViewById(R.id.buttoDetalleEmpleado).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("DNI: 87654321X", texto(dialog, R.id.detalleDniEmpleado));
        assertEquals("Puesto trabajo: Electricista", texto(dialog, R.id.detallePuestoTrabajo));
        assertEquals("Subcontrata: Instalaciones Sur", texto(dialog, R.id.detalleContratistaEmpleado));
        assertEquals("Estado: Pendiente", texto(dialog, R.id.detalleEstadoEmpleado));
    }

    @Test
    public void resetListsAgainAndCancelsTheRecognition() {
        MainActivity main = abrirMain("127.0.0.1");
        // Reset sends a listing and then cancelar_reconocimiento_activo, in that order after the
        // launch listing, and confirms the cancel on screen.
        shadowOf(main).clickMenuItem(R.id.resetPeticion);
        esperar();
        assertEquals("listado", nexus.recibidas().get(1).getTipoPeticion());
        assertEquals("cancelar_reconocimiento_activo", nexus.recibidas().get(2).getTipoPeticion());
        assertTrue(muestra(main, "Reconocimiento activo cancelado"));
    }

    /**
     * The four button labels of a row, joined by spaces.
     */
    private static String etiquetas(View fila) {
        return texto(fila, R.id.buttonRegistroFacial) + " " + texto(fila, R.id.buttoRegistroDactilar) + " "
                + texto(fila, R.id.buttoRegistroTarjeta) + " " + texto(fila, R.id.buttoDetalleEmpleado);
    }

    /**
     * The first activity uses the sw500dp resources; setQualifiers then switches to sw700dp for a
     * second one, and both must show whole words.
     */
    @Test
    @Config(qualifiers = "sw500dp")
    public void tabletRowsReadWholeWords() {
        assertEquals("FACIAL HUELLA TARJETA DETALLE", etiquetas(fila(abrirMain("127.0.0.1"), 0)));
        RuntimeEnvironment.setQualifiers("sw700dp");
        // No address is stored this time; the one from the first call is still in the database for
        // the second activity.
        assertEquals("FACIAL HUELLA TARJETA DETALLE", etiquetas(fila(abrirMain(null), 0)));
    }
}
