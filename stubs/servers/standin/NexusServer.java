/*
 * Stand-in for the readers' server (Nexus), which drives the face, fingerprint and card readers
 * and can't be had here. It listens on 127.0.0.1:8080, holds the employees and devices of a data
 * file (stubs/servers/nexus.json) and answers AsyncNexus's POST
 * /nexus2/rest/nexus_android/<tipoPeticion> with resultado "1" or "0", a mensaje and the current
 * empleados and equipos. A registration marks the employee registered for the method at once,
 * where the real server would first take the reading from the device.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import metadata.es.controlaccesofacial.modelo.EmpleadoControlAcceso;
import metadata.es.controlaccesofacial.modelo.Equipo;
import metadata.es.controlaccesofacial.modelo.PeticionRest;

public class NexusServer {

    public static final String PATH = "/nexus2/rest/nexus_android/";

    private final Gson gson = new Gson();
    private final List<EmpleadoControlAcceso> empleados;
    private final List<Equipo> equipos;
    private final List<PeticionRest> recibidas = Collections.synchronizedList(new ArrayList<PeticionRest>());
    private final HttpServer server;

    public NexusServer(String dataFile) throws IOException {
        try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            JsonObject data = gson.fromJson(reader, JsonObject.class);
            empleados = gson.fromJson(data.get("empleados"), new TypeToken<List<EmpleadoControlAcceso>>() {}.getType());
            equipos = gson.fromJson(data.get("equipos"), new TypeToken<List<Equipo>>() {}.getType());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext(PATH, this::answer);
        server.start();
    }

    /** The requests received so far, in order. */
    public List<PeticionRest> recibidas() {
        return recibidas;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        PeticionRest peticion;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            peticion = gson.fromJson(reader, PeticionRest.class);
        }
        recibidas.add(peticion);
        String tipo = exchange.getRequestURI().getPath().substring(PATH.length());
        String resultado = "0";
        String mensaje = "petición desconocida: " + tipo;
        if (tipo.equals("listado")) {
            resultado = "1";
            mensaje = " ";
        } else if (tipo.equals("cancelar_reconocimiento_activo")) {
            resultado = "1";
            mensaje = "Reconocimiento activo cancelado";
        } else if (tipo.equals("registro_empleado") || tipo.equals("Eliminar_empleado")) {
            EmpleadoControlAcceso empleado = buscar(peticion.getIdEmpleado());
            Integer tarjeta = peticion.getIdTipoTarjeta();
            if (empleado == null) {
                mensaje = "el empleado " + peticion.getIdEmpleado() + " no existe";
            } else if (tarjeta == null || tarjeta < 3 || tarjeta > 5) {
                mensaje = "tipo de registro desconocido";
            } else {
                boolean registrar = tipo.equals("registro_empleado");
                if (tarjeta == 3) empleado.setFacial(registrar);
                if (tarjeta == 4) empleado.setHuella(registrar);
                if (tarjeta == 5) empleado.setHid(registrar);
                resultado = "1";
                mensaje = "Registro de " + empleado.getNombre() + (registrar ? " realizado" : " eliminado");
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("resultado", resultado);
        reply.addProperty("mensaje", mensaje);
        reply.add("empleados", gson.toJsonTree(empleados));
        reply.add("equipos", gson.toJsonTree(equipos));
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private EmpleadoControlAcceso buscar(Integer idEmpleado) {
        for (EmpleadoControlAcceso empleado : empleados) {
            if (empleado.getCoInEmpl().equals(idEmpleado)) {
                return empleado;
            }
        }
        return null;
    }
}
