/*
 * Covers registering and deleting an employee's face, fingerprint and card methods from the row
 * buttons of MainActivity's list, checking the dialogs, the requests NexusServer records and the
 * green marks on the row. Devices are chosen from a spinner that offers only those able to do the
 * method. The card path has no spinner; it waits for an NFC tag while a progress dialog is up, and
 * registers the tag once.
 */
package metadata.es.controlaccesofacial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import metadata.es.controlaccesofacial.modelo.Equipo;
import metadata.es.controlaccesofacial.modelo.PeticionRest;

public class RegistroTest extends AppTestBase {

    /** Opens the registration dialog of a row's method button. */
    private static AlertDialog dialogo(MainActivity main, int posicion, int boton) {
        View fila = fila(main, posicion);
        // Fails early if the button is disabled, then returns the dialog that the click opened as
        // the latest one.
        assertTrue(fila.findViewById(boton).isEnabled());
        fila.findViewById(boton).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Button boton(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private PeticionRest ultima() {
        // The most recent request the server recorded.
        return nexus.recibidas().get(nexus.recibidas().size() - 1);
    }

    @Test
    public void faceRegistrationSendsTheChosenDeviceAndShowsTheMark() {
        MainActivity main = abrirMain("127.0.0.1");
        // Row 0 is Carmen, with no method registered yet.
        AlertDialog dialog = dialogo(main, 0, R.id.buttonRegistroFacial);
        Spinner equipos = dialog.findViewById(R.id.spinnerDetalleRegistro);
        assertEquals(View.VISIBLE, equipos.getVisibility());
        // A single device, ENTRADA-PRINCIPAL, is offered for the face, and its id 11 is what the
        // request must carry.
        assertEquals(1, equipos.getAdapter().getCount());
        assertEquals("ENTRADA-PRINCIPAL", equipos.getAdapter().getItem(0));
        // Delete is disabled because Carmen has no face registration to remove.
        assertFalse(boton(dialog, R.id.buttoEliminarEmpleado).isEnabled());
        boton(dialog, R.id.buttoEnviarEmpleado).performClick();
        esperar();

        PeticionRest peticion = ultima();
        assertEquals("registro_empleado", peticion.getTipoPeticion());
        assertEquals(Integer.valueOf(104), peticion.getIdEmpleado());
        assertEquals(Integer.valueOf(11), peticion.getIdEquipo());
        // Face registration is sent with idTipoTarjeta 3; the tests below expect 4 for fingerprint
        // and 5 for a card.
        assertEquals(Integer.valueOf(3), peticion.getIdTipoTarjeta());
        assertTrue(verde(fila(main, 0), R.id.idImagen3));
        // After the reply the row's face icon turns green and a message names the employee by
        // first name.
        assertTrue(muestra(main, "Registro de Carmen realizado"));
        ViewGroup contenido = main.findViewById(android.R.id.content);
        // The Flashbar is the last child of the content view, and its first child is the icon,
        // which must come from baseline_info_black_24.
        ImageView icono = (ImageView) ((ViewGroup) contenido.getChildAt(contenido.getChildCount() - 1)).getChildAt(0);
        assertEquals(R.drawable.baseline_info_black_24, shadowOf(icono.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fingerprintRegistrationUsesTheSelectedDeviceAndCanBeCancelled() {
        MainActivity main = abrirMain("127.0.0.1");
        AlertDialog dialog = dialogo(main, 0, R.id.buttoRegistroDactilar);
        Spinner equipos = dialog.findViewById(R.id.spinnerDetalleRegistro);
        // Two devices offer fingerprint; selecting the second makes the request carry id 12.
        assertEquals(2, equipos.getAdapter().getCount());
        equipos.setSelection(1);
        boton(dialog, R.id.buttoEnviarEmpleado).performClick();
        // Sending shows a ProgressDialog. Its negative button is pressed before the drain, so both
        // the registration and the cancel run inside esperar.
        ProgressDialog espera = (ProgressDialog) ShadowDialog.getLatestDialog();
        espera.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperar();

        // Index 0 is the launch listing and index 1 is the registration.
        PeticionRest registro = nexus.recibidas().get(1);
        assertEquals("registro_empleado", registro.getTipoPeticion());
        assertEquals(Integer.valueOf(12), registro.getIdEquipo());
        assertEquals(Integer.valueOf(4), registro.getIdTipoTarjeta());
        assertEquals("cancelar_reconocimiento_activo", ultima().getTipoPeticion());
    }

    @Test
    public void deletingAsksFirstAndClearsTheMark() {
        MainActivity main = abrirMain("127.0.0.1");
        // Row 1 is José, who already has a face registration, so send is disabled and delete is
        // enabled.
        AlertDialog dialog = dialogo(main, 1, R.id.buttonRegistroFacial);
        assertFalse(boton(dialog, R.id.buttoEnviarEmpleado).isEnabled());
        boton(dialog, R.id.buttoEliminarEmpleado).performClick();
        // Declining the confirmation sends nothing: only the launch listing is recorded.
        pulsar(DialogInterface.BUTTON_NEGATIVE);
        esperar();
        assertEquals(1, nexus.recibidas().size());

        // A second attempt, accepted this time, sends Eliminar_empleado for employee 101 with type
        // 3 and clears the green mark.
        dialogo(main, 1, R.id.buttonRegistroFacial);
        boton(ShadowDialog.getLatestDialog(), R.id.buttoEliminarEmpleado).performClick();
        pulsar(DialogInterface.BUTTON_POSITIVE);
        esperar();
        assertEquals("Eliminar_empleado", ultima().getTipoPeticion());
        assertEquals(Integer.valueOf(101), ultima().getIdEmpleado());
        assertEquals(Integer.valueOf(3), ultima().getIdTipoTarjeta());
        assertFalse(verde(fila(main, 1), R.id.idImagen3));
    }

    @Test
    public void methodButtonsNeedADeviceForThem() {
        MainActivity main = abrirMain("127.0.0.1");
        // The adapter reads the static equipos list when it binds. Replacing it with one device,
        // TORNO-VESTUARIOS with id 12, and rebinding leaves the face button off and fingerprint
        // on, as the asserts show.
        MainActivity.equipos = new ArrayList<>();
        MainActivity.equipos.add(new Equipo(12, "TORNO-VESTUARIOS", false, true, false));
        ((RecyclerView) main.findViewById(R.id.recycleId)).getAdapter().notifyDataSetChanged();
        assertFalse(fila(main, 0).findViewById(R.id.buttonRegistroFacial).isEnabled());
        assertTrue(fila(main, 0).findViewById(R.id.buttoRegistroDactilar).isEnabled());
    }

    @Test
    public void anArmedCardReadRegistersTheTagOnce() {
        // NFC is declared present so that the card path is available; without it the card button
        // stays off, as the last test checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<MainActivity> controller = lanzarMain("127.0.0.1");
        MainActivity main = controller.get();
        Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
                Tag.createMockTag(new byte[]{0x04, (byte) 0xA1, 0x2F}, new int[0], new Bundle[0], 0L));
        // A tag read while no card registration is waiting is ignored, so only the launch listing
        // is recorded.
        controller.newIntent(tag);
        esperar();
        assertEquals(1, nexus.recibidas().size());

        AlertDialog dialog = dialogo(main, 0, R.id.buttoRegistroTarjeta);
        // The card dialog hides the device spinner, because the reader is the phone itself.
        assertEquals(View.GONE, dialog.findViewById(R.id.spinnerDetalleRegistro).getVisibility());
        boton(dialog, R.id.buttoEnviarEmpleado).performClick();
        // Sending makes the app wait for a tag and shows the static progressDialog meanwhile.
        assertTrue(MainActivity.progressDialog.isShowing());
        // The same tag is read twice while the registration waits; only one request may follow.
        controller.newIntent(tag);
        esperar();
        controller.newIntent(tag);
        esperar();

        assertEquals(2, nexus.recibidas().size());
        assertEquals("registro_empleado", ultima().getTipoPeticion());
        assertEquals("04A12F", ultima().getIdentificadorExterno());
        assertEquals(Integer.valueOf(5), ultima().getIdTipoTarjeta());
        assertEquals(Integer.valueOf(104), ultima().getIdEmpleado());
        // The card icon, idImagen5, turns green on Carmen's row.
        assertTrue(verde(fila(main, 0), R.id.idImagen5));
    }

    @Test
    public void withoutNfcTheAppSaysSoAndTheCardButtonStaysOff() {
        MainActivity main = abrirMain("127.0.0.1");
        // Without the NFC feature declared, launching shows this message and the card button on
        // the first row is disabled.
        assertTrue(muestra(main, "El dispositivo no soporta NFC"));
        assertFalse(fila(main, 0).findViewById(R.id.buttoRegistroTarjeta).isEnabled());
    }
}
