/*
 * STAND-IN for the app's server, for tests and the README's start command; it is not the real
 * server. A small HTTP server on loopback that answers login and results from what the app sends
 * and from its own data file of PINs (stubs/server/pins.json: "server" holds the PINs of the
 * app's server URL, "test" those of its test-mode URL, served under /test/). It always refuses
 * erase, the server's licence charge.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer implements AutoCloseable {
    private final JsonObject pins;
    private final HttpServer http;
    /** Per connection id: the PIN's entry, the device and the uploaded results. */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();

    /** Port 0 picks a free port. */
    public StandInServer(int port) throws IOException {
        pins = JsonParser.parseString(Files.readString(Path.of("stubs/server/pins.json"))).getAsJsonObject();
        // Listens on loopback only, so only this machine can reach it.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> handle(exchange, "server"));
        // HttpServer routes each request to the longest matching context, so paths under /test/
        // use the test PIN set and all others use server.
        http.createContext("/test/", exchange -> handle(exchange, "test"));
        http.start();
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    /** The bodies the app sent to a path such as "/login" or "/test/login". */
    public List<JsonObject> received(String path) {
        return received.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>());
    }

    public JsonObject session(String connectionId) {
        return sessions.get(connectionId);
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange, String pinSet) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        // Every body that parses as a JSON object is kept under its path before it is handled,
        // including failed logins and unknown paths, so tests can read it through received.
        received(path).add(body);
        JsonObject reply;
        int status = 200;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "login":
                reply = login(pins.getAsJsonObject(pinSet), body);
                if (reply == null)
                    status = 401;
                break;
            case "results":
                reply = results(body);
                if (reply == null)
                    status = 404;
                break;
            case "erase":
                // the erase is the server's licence charge: a stand-in never grants a licence
                reply = error("Erase refused: the server stand-in grants no licence");
                break;
            default:
                reply = null;
                status = 404;
        }
        byte[] out = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // A length of -1 tells HttpServer there is no body, which is the case for the 401 and 404
        // replies.
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Null for an unknown PIN. */
    private JsonObject login(JsonObject pinSet, JsonObject body) {
        JsonElement pin = body.get("pin");
        JsonObject entry = pin == null || !pinSet.has(pin.getAsString()) ? null : pinSet.getAsJsonObject(pin.getAsString());
        if (entry == null)
            return null;
        JsonObject reply = new JsonObject();
        if (entry.has("Error")) {
            reply.add("Error", entry.get("Error"));
            return reply;
        }
        JsonObject device = body.getAsJsonObject("deviceProperties").getAsJsonObject("device");
        if (entry.has("Requirements")) {
            for (JsonElement property : entry.getAsJsonObject("Requirements").getAsJsonArray("Properties")) {
                JsonElement value = device.get(property.getAsString());
                if (value == null || value.getAsString().isEmpty()) {
                    reply.add("Requirements", entry.get("Requirements"));
                    return reply;
                }
            }
        }
        String connectionId = UUID.randomUUID().toString();
        JsonObject session = new JsonObject();
        session.add("Entry", entry);
        session.add("Device", device);
        sessions.put(connectionId, session);
        reply.addProperty("ConnectionID", connectionId);
        for (String key : new String[]{"Mode", "TestsSettings", "AutoImeiDetection", "HelpWindow", "CountDownSettings"}) {
            if (entry.has(key))
                reply.add(key, entry.get(key));
        }
        return reply;
    }

    /** The price is the PIN's full price times the share of passed tests; null for an unknown connection. */
    private JsonObject results(JsonObject body) {
        JsonObject session = sessions.get(body.get("ConnectionID").getAsString());
        if (session == null)
            return null;
        JsonObject results = body.getAsJsonObject("TestResults");
        session.add("Results", results);
        int passed = 0, failed = 0;
        for (Map.Entry<String, JsonElement> area : results.entrySet()) {
            for (Map.Entry<String, JsonElement> group : area.getValue().getAsJsonObject().entrySet()) {
                for (JsonElement item : group.getValue().getAsJsonArray()) {
                    JsonElement value = item.getAsJsonObject().get("Value");
                    int result = value.isJsonObject() ? value.getAsJsonObject().get("TestResult").getAsInt() : value.getAsInt();
                    if (result == 1)
                        passed++;
                    else if (result == 0)
                        failed++;
                }
            }
        }
        JsonElement price = session.getAsJsonObject("Entry").get("Price");
        double full = price == null ? 0 : price.getAsDouble();
        JsonObject reply = new JsonObject();
        // For example, a PIN price of 100 with 3 tests passed and 1 failed gives "75.00"; results
        // other than 1 and 0 count toward neither.
        reply.addProperty("Price", String.format(Locale.US, "%.2f", passed + failed == 0 ? 0 : full * passed / (passed + failed)));
        reply.addProperty("Message", passed + " of " + (passed + failed) + " tests passed");
        return reply;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Message", message);
        error.add("CLID", new JsonArray());
        JsonObject reply = new JsonObject();
        reply.add("Error", error);
        return reply;
    }
}
