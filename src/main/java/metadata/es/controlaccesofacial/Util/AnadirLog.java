package metadata.es.controlaccesofacial.Util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a message, stamped with the current date and time, into the LOG table.
 */
public class AnadirLog {

    public void insert(Context context, String mensaje) {
        String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        DBHelper mydb = new DBHelper(context);
        mydb.insertLog(fecha, mensaje);
        mydb.close();
    }
}
