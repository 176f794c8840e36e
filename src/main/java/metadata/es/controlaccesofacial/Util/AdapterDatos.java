/*
 * Shows employees in a RecyclerView row by row, picking a row layout by the screen's smallest
 * width, colouring each name by employee state and tinting three icons by facial, fingerprint and
 * card enrolment. The row buttons open dialogs built in detalleRegistroView, which start an RFID
 * read in MainActivity, send a "registro_empleado" request through AsyncNexus, or ask MainActivity
 * to confirm a deletion. Search runs against a snapshot taken in the constructor, and
 * publishResults rewrites the displayed list in place, so the list the caller passed in is changed
 * too. The filter shares state with MainActivity through its filtro and bloqueado fields.
 */
package metadata.es.controlaccesofacial.Util;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import metadata.es.controlaccesofacial.MainActivity;
import metadata.es.controlaccesofacial.R;
import metadata.es.controlaccesofacial.modelo.EmpleadoControlAcceso;
import metadata.es.controlaccesofacial.modelo.Equipo;
import metadata.es.controlaccesofacial.modelo.PeticionRest;
import metadata.es.controlaccesofacial.tareasasincronas.AsyncNexus;

public class AdapterDatos extends RecyclerView.Adapter<AdapterDatos.CustomViewHolder> implements Filterable {

    /**
     * The list on screen, held by reference from the caller and cleared and refilled by
     * publishResults.
     */
    private List<EmpleadoControlAcceso> empleadosControlAcceso;
    /**
     * Snapshot copied once in the constructor; performFiltering searches only this, so later
     * changes to the displayed list are not seen by searches.
     */
    private List<EmpleadoControlAcceso> copyEmpleadosControlAcceso;
    private MainActivity context;
    private Configuration config;
    /**
     * Enables the card button, but only for rows bound while the activity has at least one device.
     */
    private Boolean cumpleRequisitoNFC;

    public AdapterDatos(MainActivity context, List<EmpleadoControlAcceso> empleadosControlAcceso, Configuration config,Boolean cumpleRequisitoNFC) {
        this.empleadosControlAcceso = empleadosControlAcceso;
        this.copyEmpleadosControlAcceso = new ArrayList<>(empleadosControlAcceso);
        this.context = context;
        this.config = config;
        this.cumpleRequisitoNFC = cumpleRequisitoNFC;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = null;
        // Width thresholds in dp: 700 or more uses the 10-inch layout, 500 to 699 the 7-inch one,
        // anything smaller the phone layout; for example 600dp gives item_list_tablet_7.
        if (config.smallestScreenWidthDp>=700){
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_tablet_10, null);
            return new CustomViewHolder(layoutView);
        }else if (config.smallestScreenWidthDp>=500) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_tablet_7, null);
            return new CustomViewHolder(layoutView);
        }else {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, null);
            return new CustomViewHolder(layoutView);
        }
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final EmpleadoControlAcceso empleado = empleadosControlAcceso.get(position);
        // A null first surname adds nothing and a null second surname adds a space, but capitalize
        // splits on spaces, so the extra blanks vanish; "JUAN" with both surnames null ends up as
        // "Juan ".
        String nombrecompleto = empleado.getNombre()+" "+(empleado.getApellido1() == null ? "": empleado.getApellido1())+" "+ (empleado.getApellido2() == null ? " ": empleado.getApellido2());
        holder.nombre.setText(capitalize(nombrecompleto));
        holder.dni.setText(empleado.getDni());
        // "OK" is green, "Pendiente" is orange and any other state is red.
        switch (empleado.getEstadoEmpleado()){
            case "OK" :{
                holder.nombre.setTextColor(Color.parseColor("#009900"));
                break;
            }
            case "Pendiente" :{
                holder.nombre.setTextColor(Color.parseColor("#ff7b00"));
                break;
            }default:{
                holder.nombre.setTextColor(Color.parseColor("#ff0000"));
                break;
            }
        }
        // Each icon is green when the employee has that method enrolled and light grey when not.
        holder.imgCaraEnable.setColorFilter(Color.parseColor(empleado.isFacial()?"#00C853":"#e6e6e6"));
        holder.imgHuellaEnable.setColorFilter(Color.parseColor(empleado.isHuella()?"#00C853":"#e6e6e6"));
        holder.imgCardEnable.setColorFilter(Color.parseColor(empleado.isHid()?"#00C853":"#e6e6e6"));

        // Built again on each bind from context.equipos; a device that uses both face and
        // fingerprint appears in both lists.
        final List<String>identificadoresFacial = new ArrayList<>();
        final List<String>identificadoresDactilar = new ArrayList<>();
        if (context.equipos !=null && context.equipos.size() >0){
            for (Equipo equipo : context.equipos) {
                if (equipo.isUtilizaFacial()) {
                    identificadoresFacial.add(equipo.getIdentificador());
                }
                if (equipo.isUtilizaHuella()) {
                    identificadoresDactilar.add(equipo.getIdentificador());
                }
            }
            // A method with no device that supports it cannot be chosen, so its button is
            // disabled.
            holder.btnRegistroFacial.setEnabled(identificadoresFacial.size()>0);
            holder.btnRegistroFacial.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayAdapter<String> adapterIdentificadoresFacial = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, identificadoresFacial);
                    detalleRegistroView(adapterIdentificadoresFacial,empleado, "FACIAL");
                }
            });

            holder.btnRegistroDactilar.setEnabled(identificadoresDactilar.size() > 0);
            holder.btnRegistroDactilar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayAdapter<String> adapterIdentificadoresDactilar = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, identificadoresDactilar);
                    detalleRegistroView(adapterIdentificadoresDactilar, empleado, "HUELLA DACTILAR");
                }
            });

            // Card enrolment needs no terminal, so its dialog gets an empty adapter and the button
            // depends only on the NFC flag.
            holder.btnRegistroTarjeta.setEnabled(cumpleRequisitoNFC);
            holder.btnRegistroTarjeta.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item);
                    detalleRegistroView(adapter,empleado,"TARJETA HID");
                }
            });
        }else{
            // With no devices known, none of the three enrolment actions can be offered.
            holder.btnRegistroTarjeta.setEnabled(false);
            holder.btnRegistroDactilar.setEnabled(false);
            holder.btnRegistroFacial.setEnabled(false);
        }

        // On screens 500dp or wider the buttons get shorter labels; narrower screens keep the
        // labels from the layout.
        if (config.smallestScreenWidthDp>=500){
            holder.btnRegistroFacial.setText("FACIAL");
            holder.btnRegistroDactilar.setText("HUELLA");
            holder.btnRegistroTarjeta.setText("TARJETA");
            holder.btnDetalleEmpleado.setText("DETALLE");
        }

        holder.btnDetalleEmpleado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View vista = context.inflater.inflate(R.layout.detalle_empleado,null);
                AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(context);
                // Unlike the row title, this name is not passed through capitalize, and a null
                // second surname becomes "" here.
                String empleadoNombre = empleado.getNombre() + " " + ((empleado.getApellido1() == null) ? "": empleado.getApellido1()) + " " +
                        ((empleado.getApellido2() == null) ? "": empleado.getApellido2());
                TextView detalleDNI = vista.findViewById(R.id.detalleDniEmpleado);
                detalleDNI.setText("DNI: " + empleado.getDni());
                TextView puestoTrabajo = vista.findViewById(R.id.detallePuestoTrabajo);
                puestoTrabajo.setText("Puesto trabajo: " + empleado.getPuestoTrabajo());
                TextView contratista = vista.findViewById(R.id.detalleContratistaEmpleado);
                contratista.setText("Subcontrata: " + empleado.getNombreSubcontrata());
                TextView estadoEmpleado = vista.findViewById(R.id.detalleEstadoEmpleado);
                estadoEmpleado.setText("Estado: " + empleado.getEstadoEmpleado());
                switch (empleado.getEstadoEmpleado()){
                    case "OK" :{
                        estadoEmpleado.setTextColor(Color.parseColor("#009900"));
                        break;
                    }
                    case "Pendiente" :{
                        estadoEmpleado.setTextColor(Color.parseColor("#ff7b00"));
                        break;
                    }default:{
                        estadoEmpleado.setTextColor(Color.parseColor("#ff0000"));
                        break;
                    }
                }
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                alertDialogBuilder.setTitle(empleadoNombre);
                alertDialogBuilder.setView(vista);
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return (empleadosControlAcceso != null ? empleadosControlAcceso.size() : 0);
    }

    /**
     * Looks up the row views once; every id here must exist in all three row layouts, because any
     * of them can be inflated.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView dni;
        protected TextView nombre ;
        protected Button btnRegistroFacial;
        protected Button btnRegistroDactilar;
        protected Button btnRegistroTarjeta;
        protected Button btnDetalleEmpleado;
        protected ImageView imgCaraEnable;
        protected ImageView imgHuellaEnable;
        protected ImageView imgCardEnable;

        public CustomViewHolder(View view) {
            super(view);
            this.dni = view.findViewById(R.id.idDni);
            this.nombre = view.findViewById(R.id.idNombre);
            this.btnRegistroFacial = view.findViewById(R.id.buttonRegistroFacial);
            this.btnRegistroDactilar = view.findViewById(R.id.buttoRegistroDactilar);
            this.btnRegistroTarjeta = view.findViewById(R.id.buttoRegistroTarjeta);
            this.btnDetalleEmpleado = view.findViewById(R.id.buttoDetalleEmpleado);
            this.imgCaraEnable = view.findViewById(R.id.idImagen3);
            this.imgHuellaEnable = view.findViewById(R.id.idImagen2);
            this.imgCardEnable = view.findViewById(R.id.idImagen5);
        }
    }

    /**
     * Splits on spaces, upper-cases the first letter of each word, lower-cases the rest and adds a
     * space after each word, so "PÉREZ gómez" becomes "Pérez Gómez " and an empty string stays "".
     */
    private String capitalize(String frase) {
        String capital = "";
        StringTokenizer tokenizer = new StringTokenizer(frase," ");
        String aux;
        while (tokenizer.hasMoreTokens()){
            aux = tokenizer.nextToken();
            capital += aux.substring(0, 1).toUpperCase()+aux.substring(1).toLowerCase()+" ";
        }
        return capital;
    }

    /**
     * Shared filter; performFiltering builds matches from the snapshot and publishResults copies
     * them into the displayed list.
     */
    private Filter adapterFilter = new Filter(){
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            List<EmpleadoControlAcceso> filteredList = new ArrayList<>();
            // An empty query clears the search text held in MainActivity.
            if (query.toString().equals("")){
                context.filtro = query.toString();
            }
            if (copyEmpleadosControlAcceso != null && copyEmpleadosControlAcceso.size() != 0) {
                if (query == null || (query.length() == 0 && context.filtro == "") || query.equals("")) {
                    // No search term: every employee in the snapshot is shown and bloqueado is
                    // cleared.
                    filteredList.addAll(copyEmpleadosControlAcceso);
                    context.bloqueado = false;
                } else {
                    String filterPattern;
                    if (context.filtro != ""){
                        filterPattern = context.filtro.toLowerCase().trim();
                    }else{
                        filterPattern = query.toString().toLowerCase().trim();
                    }
                    context.filtro = query.toString();
                    if (query.toString().length() == 0){
                        context.bloqueado = false;
                    }else {
                        // bloqueado stays true while a non-empty search is active and is set false
                        // when the query is empty.
                        context.bloqueado = true;
                        for (EmpleadoControlAcceso empleado : copyEmpleadosControlAcceso) {
                            String app1 = (empleado.getApellido1() == null) ? "" : empleado.getApellido1();
                            String app2 = (empleado.getApellido2() == null) ? "" : empleado.getApellido2();
                            String dn = (empleado.getDni() == null) ? " " : empleado.getDni();
                            // Writes defaults back into the employee objects: a null second
                            // surname becomes "" and a null DNI becomes " ". The snapshot and the
                            // displayed list hold the same objects, so these values show up in the
                            // rows.
                            empleado.setApellido2(app2);
                            empleado.setDni(dn);
                            String nombreEmpleado =  empleado.getNombre() + " " + app1 + " " +app2;
                            // Matches if the pattern occurs in the first name, either surname, the
                            // full name or the DNI. Accents are stripped on both sides for the
                            // name fields, so "garcia" finds "García"; the DNI is compared without
                            // stripping.
                            if (replaceWeirdChars(empleado.getNombre().toLowerCase(Locale.getDefault())).contains(replaceWeirdChars(filterPattern)) ||
                                    replaceWeirdChars(app1.toLowerCase(Locale.getDefault())).contains(replaceWeirdChars(filterPattern)) ||
                                    replaceWeirdChars(empleado.getApellido2().toLowerCase(Locale.getDefault())).contains(replaceWeirdChars(filterPattern)) ||
                                    replaceWeirdChars(nombreEmpleado.toLowerCase(Locale.getDefault())).contains(replaceWeirdChars(filterPattern)) ||
                                    empleado.getDni().toLowerCase(Locale.getDefault()).contains(filterPattern)) {
                                filteredList.add(empleado);
                            }
                        }
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence query, FilterResults results) {
            // Publishing clears and refills the displayed list in place and then refreshes every
            // row.
            empleadosControlAcceso.clear();
            empleadosControlAcceso.addAll((Collection<? extends EmpleadoControlAcceso>) results.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return adapterFilter;
    }

    /**
     * Replaces only lower-case acute vowels, which is why callers lower-case first; upper-case
     * accented letters, ü and ñ pass through unchanged.
     */
    private String replaceWeirdChars(String item) {
        if (item.contains("\u00e1")) {
            item = item.replaceAll("\u00e1", "a");
        }
        if (item.contains("\u00e9")) {
            item = item.replaceAll("\u00e9", "e");
        }
        if (item.contains("\u00ed")) {
            item = item.replaceAll("\u00ed", "i");
        }
        if (item.contains("\u00f3")) {
            item = item.replaceAll("\u00f3", "o");
        }
        if (item.contains("\u00fa")){
            item = item.replaceAll("\u00fa","u");
        }
        return item;
    }

    /**
     * tipoFiltro is "FACIAL", "HUELLA DACTILAR" or "TARJETA HID" and decides the title, whether
     * the terminal picker shows, which buttons are enabled and which type codes are sent.
     */
    private void detalleRegistroView(ArrayAdapter<String> adapterIdentificador, final EmpleadoControlAcceso empleado,final String tipoFiltro){
        View view = context.inflater.inflate(R.layout.detalle_registro,null);
        TextView textViewIdentificador = view.findViewById(R.id.textViewTerminal);
        final Spinner spinnerIdentificador = view.findViewById(R.id.spinnerDetalleRegistro);
        // The terminal picker is shown for face and fingerprint; for the card it keeps the
        // visibility set in the layout.
        if (!tipoFiltro.equals("TARJETA HID")){
            textViewIdentificador.setVisibility(View.VISIBLE);
            spinnerIdentificador.setVisibility(View.VISIBLE);
        }
        final AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setIcon(R.mipmap.ic_launcher);
        alert.setTitle(tipoFiltro);
        alert.setView(view);
        alert.setCancelable(true);

        Button buttonEnviar = view.findViewById(R.id.buttoEnviarEmpleado);
        // Send is enabled only when the employee is not yet enrolled for this method, and Delete
        // below takes the opposite state, so exactly one of them is usable.
        if (tipoFiltro.equals("FACIAL")){
            buttonEnviar.setEnabled(!empleado.isFacial());
        }else if (tipoFiltro.equals("HUELLA DACTILAR")) {
            buttonEnviar.setEnabled(!empleado.isHuella());
        }else {
            buttonEnviar.setEnabled(!empleado.isHid());
        }
        buttonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the action starts, so the RFID read or the request runs
                // without it on screen.
                alert.cancel();
                if (tipoFiltro.equals("TARJETA HID")){
                    context.leerTarjetaRFID(empleado.getNombre(),empleado.getCoInEmpl());
                }else{
                    // Finds the device whose identifier matches the spinner choice; if none
                    // matches, 0 is sent, and if several match, the last one wins.
                    Integer idEquipo = 0;
                    for (Equipo equipo : context.equipos){
                        if (equipo.getIdentificador().equals(spinnerIdentificador.getSelectedItem().toString())){
                            idEquipo = equipo.getIdEquipo();
                        }
                    }

                    PeticionRest peticionRestRegistro = new PeticionRest();
                    peticionRestRegistro.setTipoPeticion("registro_empleado");
                    peticionRestRegistro.setIdEmpleado(empleado.getCoInEmpl());
                    peticionRestRegistro.setNombreEmpleado(empleado.getNombre());
                    peticionRestRegistro.setIdentificador(tipoFiltro.equals("TARJETA HID")?"":spinnerIdentificador.getSelectedItem().toString());
                    peticionRestRegistro.setIdEquipo(idEquipo);
                    peticionRestRegistro.setIp(context.ipBBDD);
                    // Sends 3 for face and 4 otherwise; only fingerprint reaches this branch with
                    // 4.
                    peticionRestRegistro.setIdTipoTarjeta(tipoFiltro.equals("FACIAL")?3:4);
                    // Runs on the thread pool, so this request does not wait behind other
                    // AsyncTasks on the default serial executor.
                    new AsyncNexus(context, context.ipBBDD, "registro_empleado").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, peticionRestRegistro);
                }
            }
        });

        Button buttonEliminar = view.findViewById(R.id.buttoEliminarEmpleado);
        buttonEliminar.setEnabled(!buttonEnviar.isEnabled());
        buttonEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
                // Deletion codes are 3 for face, 4 for fingerprint and 5 for card.
                context.confirmarBorrado(empleado.getCoInEmpl(),tipoFiltro.equals("FACIAL")?3:tipoFiltro.equals("HUELLA DACTILAR")?4:5);
            }
        });
        // The spinner gets its items only here, just before the dialog is shown; for the card it
        // is empty.
        spinnerIdentificador.setAdapter(adapterIdentificador);
        alert.show();
    }
}
