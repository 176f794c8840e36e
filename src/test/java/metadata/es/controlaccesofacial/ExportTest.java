/*
 * Checks the export menu action. With a session stored, choosing enviarDatos must leave only a zip
 * of the app database on external storage, and start a chooser that wraps a send intent whose
 * stream comes from the app's file provider.
 */
package metadata.es.controlaccesofacial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import metadata.es.controlaccesofacial.Util.DBHelper;

public class ExportTest extends AppTestBase {

    @Test
    public void exportZipsTheDatabaseAndOffersItByMail() throws Exception {
        sesion();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The asserts follow the click with no esperar, so the zip and the chooser must be
        // produced synchronously by the menu handler; anything queued on the paused executor has
        // not run yet.
        shadowOf(main).clickMenuItem(R.id.enviarDatos);

        File sd = Environment.getExternalStorageDirectory();
        // The unzipped copy of the database must not be left beside the zip.
        assertFalse(new File(sd, "ControlAccesoVirdi.db").exists());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(sd, "ControlAccesoVirdi.db.zip")))) {
            zip.getNextEntry();
            // Only the first entry is read, and it must match the live database file byte for
            // byte.
            assertArrayEquals(Files.readAllBytes(main.getDatabasePath(DBHelper.DATABASE_NAME).toPath()), zip.readAllBytes());
        }
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT, which in turn holds the
        // zip's URI as EXTRA_STREAM.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        Uri uri = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("metadata.es.controlaccesofacial.fileprovider", uri.getAuthority());
        assertEquals("ControlAccesoVirdi.db.zip", uri.getLastPathSegment());
    }
}
