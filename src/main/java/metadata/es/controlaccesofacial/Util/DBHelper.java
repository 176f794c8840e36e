package metadata.es.controlaccesofacial.Util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import metadata.es.controlaccesofacial.modelo.Configuracion;

/*
 * Clase para la manipulación de la base de datos local, donde se guardan
 * la configuración y el log.
 */
public class DBHelper extends SQLiteOpenHelper {

    public int offset = 1;

    //constants
    public static final String DATABASE_NAME = "ControlAccesoVirdi.db";

    public static final String CONFIGURACION_TABLE_NAME = "CONFIGURACION";
    public static final String CONFIGURACION_COLUMN_IDCONFIGURACION = "id_configuracion";
    public static final String CONFIGURACION_COLUMN_IP = "ip";

    public static final String LOG_TABLE_NAME ="LOG";
    public static final String LOG_COLUMN_IDLOG = "IdLog";
    public static final String LOG_COLUMN_MENSAJE = "Mensaje";
    public static final String LOG_COLUMN_FECHA = "Fecha";

    //Version
    private static final int DATABASE_VERSION = 1;


    //Creamos la conexión a la base de datos y en el caso que no se encuentre la base de datos se crea
    //con las tablas y columnas indicadas.
    public DBHelper(Context context){
       // Opens the database or creates it at DATABASE_VERSION. onCreate runs only on first
       // creation and onUpgrade runs when the version rises.
       super(context, DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists CONFIGURACION " +
                "(id_configuracion integer primary key," +
                "ip String);"
        );

        // IdLog is an integer primary key, so SQLite assigns it when insertLog leaves it out.
        String sql="create table if not exists " + LOG_TABLE_NAME +
                 " (" + LOG_COLUMN_IDLOG + " integer primary key," +
                LOG_COLUMN_FECHA + " text not null," +
                LOG_COLUMN_MENSAJE + " text not null)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped and made anew, so the stored configuration and log are
        // discarded on a version change.
        db.execSQL("DROP TABLE IF EXISTS CONFIGURACION");
        db.execSQL("DROP TABLE IF EXISTS "+LOG_TABLE_NAME);
        onCreate(db);
    }

    //Insertamos los datos de una configuración en la base de datos
    public boolean inserConfiguracion(Configuracion configuracion){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            // id_configuracion is the primary key, so reusing an id throws. The method then
            // returns false, and endTransaction rolls back because the transaction was never
            // marked successful.
            db.execSQL("INSERT INTO CONFIGURACION (id_configuracion,ip) VALUES (?, ?);",new Object[]{configuracion.getIdConfiguracion(),configuracion.getIp()});
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            db.endTransaction();
        }
        return true;
    }
    public boolean insertLog(String fecha, String mensaje) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            // Fecha and Mensaje are NOT NULL, so a null argument makes the insert fail and the
            // method returns false.
            db.execSQL("INSERT INTO "+LOG_TABLE_NAME+" ("+LOG_COLUMN_FECHA +","+LOG_COLUMN_MENSAJE + ") VALUES (?, ?);",new Object[]{fecha,mensaje});
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            db.endTransaction();
        }
        return true;
    }
    //Obtenemos una configuración por el ID pasado
    public Configuracion getConfiguracionById(Integer id){
        // Returns null on any failure, including when no row matches, because moveToFirst leaves
        // the cursor unpositioned and getInt then throws.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery("select * from CONFIGURACION where id_configuracion = " + id + " limit 1", null);
            cursor.moveToFirst();
            return new Configuracion(cursor.getInt(cursor.getColumnIndex(CONFIGURACION_COLUMN_IDCONFIGURACION)), cursor.getString(cursor.getColumnIndex(CONFIGURACION_COLUMN_IP)));
        }catch (Exception ex){
            return null;
        }finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
    }

    //Genera el cursor resultante de una sql para saber si existe una determinada configuracion
    public boolean existeConfiguracion(String id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from CONFIGURACION where id_configuracion = ?",new String[]{String.valueOf(id)});
        // True when at least one row has this id.
        boolean existe = cursor.getCount()>=1;
        cursor.close();
        return existe;
    }

    //Borramos una determinada configuracion
    public Integer deleteConfiguracion(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows deleted, which is 0 when the id does not exist.
        int delete = db.delete(CONFIGURACION_TABLE_NAME,
                CONFIGURACION_COLUMN_IDCONFIGURACION + " = ? ",
                new String[] { Integer.toString(id) });
        db.close();
        return delete;
    }

    //Actualizamos la configuracion
    public boolean updateConfiguracion(Configuracion configuracion){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.beginTransaction();
            // execSQL reports no affected-row count, so true is returned even when no row has this
            // id.
            db.execSQL("update CONFIGURACION set ip = ? where id_configuracion = ?;",new Object[]{configuracion.getIp(),configuracion.getIdConfiguracion()});
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            db.endTransaction();
        }
        return true;
    }
}
