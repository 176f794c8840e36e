package metadata.es.controlaccesofacial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainListTest extends AppTestBase {

    private MainActivity main;

    private RecyclerView lista() {
        RecyclerView recycler = main.findViewById(R.id.recycleId);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 5000);
        return recycler;
    }

    private String nombre(int posicion) {
        return ((TextView) lista().findViewHolderForAdapterPosition(posicion).itemView.findViewById(R.id.idNombre)).getText().toString();
    }

    @Test
    public void savedAddressListsTheServersEmployees() {
        sesion();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ip)).setText("127.0.0.1");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();

        assertEquals(4, lista().getAdapter().getItemCount());
        assertEquals("Carmen Sáez ", nombre(0));
        assertEquals("José García López ", nombre(1));
    }
}
