/*
 * Stand-in for the sign-in service, which can't be had here. It answers LoginActivity's
 * GET <base>/<usuario>/<password> on a free loopback port from a users file
 * (stubs/servers/usuarios.json): resultado 1 and a fresh passkey with the user's data when the
 * user and password match, resultado 0 and an empty passkey otherwise. The app reaches it
 * through the system property login.url, set to url().
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SignInServer {

    public static final String PATH = "/services/rest/login/passkey/";

    private final JsonArray usuarios;
    private final HttpServer server;

    public SignInServer(String usersFile) throws IOException {
        try (Reader reader = new FileReader(usersFile, StandardCharsets.UTF_8)) {
            usuarios = new Gson().fromJson(reader, JsonArray.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::answer);
        server.start();
    }

    /** The base address for login.url; the user and password follow it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String[] credenciales = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        JsonObject usuario = credenciales.length == 2 ? buscar(credenciales[0], credenciales[1]) : null;
        JsonObject reply = new JsonObject();
        JsonObject objusuario = new JsonObject();
        reply.addProperty("resultado", usuario == null ? 0 : 1);
        reply.addProperty("passkey", usuario == null ? "" : UUID.randomUUID().toString());
        reply.addProperty("usuarioConEmpleado", usuario != null && usuario.get("usuarioConEmpleado").getAsBoolean());
        reply.addProperty("versionCA", usuario != null && usuario.get("versionCA").getAsBoolean());
        if (usuario != null) {
            for (String campo : new String[]{"usuario", "tipoUsuario", "nombreSubcontrata", "accedeControlAcceso"}) {
                objusuario.add(campo, usuario.get(campo));
            }
        }
        reply.add("objusuario", objusuario);
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject buscar(String nombre, String password) {
        for (JsonElement elemento : usuarios) {
            JsonObject usuario = elemento.getAsJsonObject();
            if (usuario.get("usuario").getAsString().equals(nombre) && usuario.get("password").getAsString().equals(password)) {
                return usuario;
            }
        }
        return null;
    }
}
