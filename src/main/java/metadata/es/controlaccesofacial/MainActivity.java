/*
 * Shows the list of employees fetched from a configured server address and lets the user filter
 * it, delete employees, register an NFC card for an employee, export the local database and log
 * out. onCreate reads the server address from row 1 of the DBHelper configuration and sends a
 * "listado" request through AsyncNexus; construirRecycler turns a listing result into the sorted,
 * filtered list on screen. Registering a card takes two steps: leerTarjetaRFID shows the progress
 * dialog, arms activaLecturaNFC and stores the employee, then foreground dispatch delivers the tag
 * to onNewIntent and processTag sends a "registro_empleado" request. Several fields are static, so
 * the address, filter text, dialog and NFC objects are shared by every instance of the activity.
 */
package metadata.es.controlaccesofacial;

import android.Manifest;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.andrognito.flashbar.Flashbar;
import com.andrognito.flashbar.anim.FlashAnim;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import metadata.es.controlaccesofacial.Util.AdapterDatos;
import metadata.es.controlaccesofacial.Util.DBHelper;
import metadata.es.controlaccesofacial.Util.Zip;
import metadata.es.controlaccesofacial.modelo.Configuracion;
import metadata.es.controlaccesofacial.modelo.EmpleadoControlAcceso;
import metadata.es.controlaccesofacial.modelo.Equipo;
import metadata.es.controlaccesofacial.modelo.PeticionRest;
import metadata.es.controlaccesofacial.modelo.ResultadoListadoEmpleado;
import metadata.es.controlaccesofacial.tareasasincronas.AsyncNexus;

public class MainActivity extends AppCompatActivity{

    /**
     * Replaced with the devices from each listing result in construirRecycler.
     */
    public static ArrayList<Equipo> equipos;
    public static Configuration config;
    /**
     * While true, construirRecycler keeps the list already on screen instead of rebuilding it from
     * a new result.
     */
    public static boolean bloqueado ;
    public LayoutInflater inflater;
    /**
     * Shown by leerTarjetaRFID while waiting for a card, and dismissed by processTag or by its
     * Cancelar button.
     */
    public static ProgressDialog progressDialog;
    PeticionRest peticion;
    AdapterDatos adapter;
    RecyclerView recycler;
    /**
     * An empty value means no server is configured, and then listadoEmpleado and
     * cancelarReconocimiento send nothing.
     */
    public static String ipBBDD="";
    /**
     * Last search text, applied again to each new adapter so the list stays filtered after a
     * refresh.
     */
    public static String filtro ="";
    public static NfcAdapter nfcAdapter;
    /**
     * Brings the tag back to this running activity (single top), so it arrives in onNewIntent
     * instead of starting a new instance.
     */
    public static PendingIntent pendingIntent;
    DBHelper mydb;
    MyApplication myapp;
    Spinner spinner;
    /**
     * Guards the search listener, which touches adapter only after a non-empty listing has
     * arrived.
     */
    private  Boolean existeListadoEmpleado = false;
    /**
     * Armed by leerTarjetaRFID and cleared by processTag or Cancelar; tags that arrive while it is
     * false are ignored.
     */
    private boolean activaLecturaNFC=false;
    /**
     * True only when the device has an NFC adapter; passed on to AdapterDatos.
     */
    private boolean cumpleRequisitoNFC=false;
    /**
     * Employee whose card is being read, kept from leerTarjetaRFID until processTag builds the
     * request.
     */
    private String nombreEmpleadoRegistro="";
    private Integer idEmpleadoRegistro=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        myapp = (MyApplication) getApplicationContext();
        myapp.setPrefs(getSharedPreferences("preferences",Context.MODE_PRIVATE));

        config = getResources().getConfiguration();



        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setLogo(R.drawable.logo_mc);
        getSupportActionBar().setTitle("MetaContratas");
        getSupportActionBar().setSubtitle(myapp.getPrefs().getString("usuario",""));

        recycler = findViewById(R.id.recycleId);
        mLayoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(mLayoutManager);

        inflater = getLayoutInflater();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.uid_tarjeta));
        // The button only disarms card reading; the dialog closes by itself when the button is
        // pressed.
        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activaLecturaNFC=false;
            }
        });
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the back key can't hide the dialog while reading stays armed.
        progressDialog.setCancelable(false);

        // firstTime defaults to true, so with no stored preferences, for example after
        // removeSharedPreferences, the user is sent to login.
        if(!myapp.getPrefs().getBoolean("firstTime", true)){
            mydb = new DBHelper(this);
            // The listing is requested only when row 1 holds a non-empty address.
            if(mydb.existeConfiguracion("1")) {
                Configuracion configuracion = mydb.getConfiguracionById(1);
                if(configuracion != null && configuracion.getIp() != null && !configuracion.getIp().equals("")) {
                    ipBBDD = configuracion.getIp();
                    peticion = new PeticionRest();
                    peticion.setTipoPeticion("listado");
                    new AsyncNexus(this, ipBBDD,"listado").execute(peticion);
                }
            }
            mydb.close();

            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listadoEmpleado();
                }
            });

            // Write access to external storage is needed by exportarBBDD; requestPermissions
            // exists only from API 23, hence the version check.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }


        } else {
            // Passing null adds no "token not OK" message to the login screen.
            goToLogin(null);
        }


        // Recuperamos los datos del adaptador NFC
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Comprobamos si tenemos Adaptador NFC
        if (nfcAdapter == null) {
            mensajePantalla("El dispositivo no soporta NFC","warning");
            cumpleRequisitoNFC = false;
            // Returning here skips the tag handling at the end of onCreate.
            return;
        }

        cumpleRequisitoNFC=true;

        // Si la función NFC no está activada se le pide al usuario que la active
        if (!(nfcAdapter == null) && !nfcAdapter.isEnabled()) {
            mensajePantalla("Por favor habilite la función NFC primero en la configuración del sistema.","warning");
            return;
        }

        // Procesa el Tag si proviene del intent de Foreground
        onNewIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Habilitar ForegroundDispatch, se usa para que se llame el método onNewIntent en una actividad que ya esté ejecutándose
        if(nfcAdapter!=null)
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Desabilitar ForegroundDispatch
        if(nfcAdapter!=null)
            nfcAdapter.disableForegroundDispatch(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    /**
     * The text of mensaje is not used: any non-null value adds the tokennotok resource string as
     * the tokenNotOK extra.
     */
    public void goToLogin(String mensaje) {

        removeSharedPreferences();
        Intent intent = new Intent(this, LoginActivity.class);
        if(mensaje != null)
            intent.putExtra("tokenNotOK", getString(R.string.tokennotok));
        finish();
        startActivity(intent);
    }

    /**
     * commit writes synchronously, so later reads already see the cleared preferences.
     */
    public void removeSharedPreferences(){
        SharedPreferences preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    RecyclerView.LayoutManager mLayoutManager;

    /**
     * Runs on the thread pool, so it can proceed alongside other AsyncNexus tasks, such as the
     * cancel request the reset menu item sends right after it.
     */
    public void listadoEmpleado(){
        if(ipBBDD != null && !ipBBDD.equals("")) {
            peticion = new PeticionRest();
            peticion.setTipoPeticion("listado");

            new AsyncNexus(this, ipBBDD, "listado").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, peticion);
        }
    }

    /**
     * Asks the server to stop an active recognition; the address travels both in the request and
     * to the task.
     */
    public void cancelarReconocimiento(){
        if(ipBBDD != null && !ipBBDD.equals("")) {
            peticion = new PeticionRest();
            peticion.setTipoPeticion("cancelar_reconocimiento_activo");
            peticion.setIp(ipBBDD);
            new AsyncNexus(this, ipBBDD, "cancelar_reconocimiento_activo").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, peticion);
        }
    }

    /**
     * Sorts the employees by name with a case-sensitive compareTo, so "Luis" comes before "ana",
     * because uppercase letters sort before lowercase. It then builds a new adapter and reapplies
     * filtro.
     */
    public void construirRecycler(ResultadoListadoEmpleado resultadoListado) {
        equipos = resultadoListado.getEquipos();
        if(resultadoListado.getEmpleados() != null && resultadoListado.getEmpleados().size() > 0 && !bloqueado) {
            Collections.sort(resultadoListado.getEmpleados(), new Comparator<EmpleadoControlAcceso>() {
                @Override
                public int compare(EmpleadoControlAcceso e1, EmpleadoControlAcceso e2) {
                    return e1.getNombre().compareTo(e2.getNombre());
                }
            });

            adapter = new AdapterDatos(this,resultadoListado.getEmpleados(), config,cumpleRequisitoNFC);
            adapter.getFilter().filter(filtro);
            recycler.setAdapter(adapter);
        }
        // Updated even when bloqueado kept the old adapter, so the search box keeps filtering the
        // list on screen.
        existeListadoEmpleado = resultadoListado.getEmpleados() != null && resultadoListado.getEmpleados().size() > 0;
    }


    /**
     * context "ok" and "error" pick their colours, anything else grey; only "ok" shows the info
     * icon. The bar stays 5000 ms (5 s).
     */
    public void mensajePantalla(String mensaje, String context){

        // The icon pulses with fading alpha over 750 ms, and the bar can be swiped away before its
        // time runs out.
        Flashbar.Builder flashbarBuilder = new Flashbar.Builder(this)
                .gravity(Flashbar.Gravity.BOTTOM)
                .title(getBaseContext().getString(R.string.app_name))
                .message(mensaje)
                .backgroundColorRes(context.equals("ok") ? R.color.ok : (context.equals("error") ? R.color.error : R.color.warm_grey))
                .showIcon( 0.8f, ImageView.ScaleType.CENTER_CROP)
                .icon(context.equals("ok") ? R.drawable.baseline_info_black_24 : R.drawable.baseline_error_24)
                .iconColorFilterRes(R.color.white)
                .duration(5000)
                .iconAnimation(FlashAnim.with(this)
                        .animateIcon()
                        .pulse()
                        .alpha()
                        .duration(750)
                        .accelerate())
                .enableSwipeToDismiss();



        flashbarBuilder.build().show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        searchView.setQueryHint(getText(R.string.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Before a non-empty listing arrives, the typed text is neither stored nor
                // applied.
                if(existeListadoEmpleado) {
                    filtro = newText;
                    adapter.getFilter().filter(newText);
                }
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

            // The settings dialog opens prefilled with the current server address.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            final View dialogView = getLayoutInflater().inflate(R.layout.ip_form, null);
            EditText ip = dialogView.findViewById(R.id.ip);
            ip.setText(ipBBDD);

            dialogBuilder.setTitle("Configuracion");
            dialogBuilder.setView(dialogView);
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    boolean resultado=false;
                    Configuracion configuracion;
                    EditText ip = dialogView.findViewById(R.id.ip);
                    String ipString = ip.getText().toString();

                    // Id 1 is the same row onCreate reads at startup.
                    configuracion = new Configuracion(1, ipString);

                    mydb = new DBHelper(MainActivity.this);
                    if(mydb.existeConfiguracion("1"))
                        resultado = mydb.updateConfiguracion(configuracion);
                    else
                        resultado = mydb.inserConfiguracion(configuracion);
                    mydb.close();

                    // If the save fails, the address is cleared, so listadoEmpleado sends nothing
                    // until a save succeeds.
                    ipBBDD=resultado ? ipString : "";
                    listadoEmpleado();
                }
            });
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dialogBuilder.create().show();


            return true;
        } else if ( id == R.id.enviarDatos){
            exportarBBDD();
        } else if ( id == R.id.cerrar_sesion){
            // Clearing the preferences makes the next launch go to login, since firstTime then
            // reads as true.
            removeSharedPreferences();
            finish();
        } else if( id == R.id.resetPeticion){
            // Reloads the list and cancels any active recognition, both on the thread pool.
            listadoEmpleado();
            cancelarReconocimiento();
        }

        // Only the settings item returns true directly; the other items fall through to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * On "Si", it sends an "Eliminar_empleado" request with the employee and card type to the
     * current address.
     */
    public void confirmarBorrado(final Integer idEmpleado, final Integer idTipoTarjeta) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.confirmacion);
        builder.setMessage(R.string.confirmacionBorrado);
        builder.setIcon(R.drawable.baseline_delete_24);

        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                peticion = new PeticionRest();
                peticion.setTipoPeticion("Eliminar_empleado");
                peticion.setIdTipoTarjeta(idTipoTarjeta);
                peticion.setIdEmpleado(idEmpleado);

                new AsyncNexus(MainActivity.this, ipBBDD, "Eliminar_empleado").execute(peticion);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Copies the database file to the root of external storage, zips it beside the copy, deletes
     * the uncompressed copy and opens the mail chooser.
     */
    public void exportarBBDD() {
        File sd = Environment.getExternalStorageDirectory();

        FileChannel source = null;
        FileChannel destination  = null;
        // The app's own database file, wherever the system keeps it for this user.
        File currentDB = getDatabasePath(DBHelper.DATABASE_NAME);
        File backupDB = new File(sd, "ControlAccesoVirdi.db");

        // Only the folder is created; opening a missing file then throws, which is caught below
        // and told to the user.
        if (!currentDB.exists()) {
            File folder = new File(currentDB.getParent());
            folder.mkdirs();
        }

        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            // Transfers the whole file, from position 0 to the source's size.
            destination.transferFrom(source, 0, source.size());
            // The success message comes before zipping; a later failure in the try adds the error
            // message after it.
            mensajePantalla(getString(R.string.bbddExportada),"ok");

            // The same file as backupDB; the zip is written to this path plus ".zip".
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ControlAccesoVirdi.db";

            Zip zip = new Zip();
            zip.Zippear(path, path+".zip");
            backupDB.delete();

            enviarEmail();
        } catch(Exception e) {
            e.printStackTrace();
            mensajePantalla(getString(R.string.bbddNoExportada),"error");
        }finally {
            if (source != null){
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (destination!= null) {
                try {
                    destination.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the zip path exportarBBDD produced and shares it through a FileProvider content URI
     * with authority packageName + ".fileprovider". The read-grant flag lets the chosen mail app
     * open the attachment.
     */
    public void enviarEmail(){
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ControlAccesoVirdi.db.zip";
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getApplicationInfo().packageName + ".fileprovider", file);
        String[] to = {"soporte@ejemplo.example"};
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("application/zip");
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.putExtra(Intent.EXTRA_EMAIL, to);
        email.putExtra(Intent.EXTRA_SUBJECT, "Envio de Base de datos APP android control de acceso facial");
        email.putExtra(Intent.EXTRA_TEXT, "Hola te envío la base de datos de la app android control de acceso facial.");
        email.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(email, "Enviar e-mail mediante:"));

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resolveIntent(intent);
    }

    /**
     * Intents without a tag, or that arrive while reading is not armed, are dropped here.
     */
    void resolveIntent(Intent intent) {
        Tag myTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        // Comprobamos si tenemos Tag
        if(myTag==null){
            return;
        }

        if(!activaLecturaNFC)
            return;

        processTag(intent);
    }

    /**
     * Turns the tag id into uppercase hex, closes the dialog and disarms reading before sending
     * "registro_empleado" with the stored employee, an empty identifier and device id 0.
     */
    public void processTag(Intent intent) {
        Tag myTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        // Obtenemos el número de tarjeta como un array de bytes y lo pasamos a String para mostrarlo en el formulario
        String identificadorExterno = ""+ bytesToHexString(myTag.getId());
        progressDialog.dismiss();
        activaLecturaNFC=false;
        PeticionRest peticion = new PeticionRest();
        peticion.setTipoPeticion("registro_empleado");
        peticion.setIdEmpleado(idEmpleadoRegistro);
        peticion.setNombreEmpleado(nombreEmpleadoRegistro);
        peticion.setIdentificadorExterno(identificadorExterno);
        peticion.setIdentificador("");
        peticion.setIdEquipo(0);
        peticion.setIp(ipBBDD);
        peticion.setIdTipoTarjeta(5);

        new AsyncNexus(MainActivity.this, ipBBDD, "registro_empleado").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, peticion);

    }

    /**
     * Writes two hex digits per byte, high nibble first. The mask after >>> 4 drops the sign bits
     * the byte gains when promoted to int, so 0xA3 (-93) gives "a3", and {0x04, 0xFF} ends as
     * "04FF" after upper-casing. Null or empty input returns null.
     */
    private String bytesToHexString(final byte[] buffer) {
        StringBuilder res = new StringBuilder("");
        final char[] chars = new char[2];
        if (buffer != null && buffer.length > 0) {
            for (int n = 0; n < buffer.length; n++) {
                chars[0] = Character.forDigit((buffer[n] >>> 4) & 0x0F, 16);
                chars[1] = Character.forDigit((buffer[n] & 0x0F), 16);
                res.append(chars);
            }
            return res.toString().toUpperCase();
        }
        return null;
    }

    /**
     * Arms card reading for this employee; the next tag seen by resolveIntent completes the
     * registration.
     */
    public void leerTarjetaRFID(String nombreEmpleado, Integer idEmpleado) {
        progressDialog.show();
        activaLecturaNFC=true;
        nombreEmpleadoRegistro=nombreEmpleado;
        idEmpleadoRegistro=idEmpleado;
    }


}
