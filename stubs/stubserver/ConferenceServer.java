package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the conference servers: the master server (Common/...) and each conference's api
 * (/{conferenceId}/...), one small HTTP server on 127.0.0.1 over the data in conference.json.
 * Paths match case-insensitively. Every answer is JSON {"success":true,...} or
 * {"success":false,"error":"..."}; what the app posts is kept and changes later answers.
 */
public class ConferenceServer {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String url;
    /** conference.json with {base} replaced by this server's address; changed by the app's posts. */
    private final JsonObject data;
    /** Sessions issued by login: session id to the user's object in data. */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();

    private ConferenceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try (InputStream in = ConferenceServer.class.getResourceAsStream("conference.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", url);
            data = JsonParser.parseString(text).getAsJsonObject();
        }
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on a free loopback port. */
    public static ConferenceServer start() throws IOException {
        ConferenceServer stub = new ConferenceServer();
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The master server's address, ending with '/'. */
    public String url() {
        return url;
    }

    /** The api address the master hands out for a conference, ending with '/'. */
    public String api(String conferenceId) {
        return url + conferenceId + "/";
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Conference server stand-in at " + start().url());
    }

    //region Requests

    /** One request: its method, its path below the conference (lower case), query and body. */
    static class Request {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        String body;
        JsonObject conference;

        JsonObject json() {
            return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null)
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                        request.query.put(pair.substring(0, eq).toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            String path = exchange.getRequestURI().getPath().toLowerCase();
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", image(path));
                return;
            }
            if (path.startsWith("/avatar/")) {
                send(exchange, 200, "image/svg+xml", initials(request.query.get("seed")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String answer;
            if (path.startsWith("/common/")) {
                request.path = path.substring("/common/".length());
                answer = master(request);
            } else {
                int slash = path.indexOf('/', 1);
                request.conference = conference(slash < 0 ? "" : path.substring(1, slash));
                request.path = slash < 0 ? "" : path.substring(slash + 1);
                answer = request.conference == null ? error("Unknown conference") : conference(request);
            }
            if (answer == null)
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            else
                send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 200, "application/json; charset=utf-8", error("Bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    //endregion

    //region Master server

    private String master(Request request) {
        switch (request.path) {
            case "checkconferencecode/": {
                String code = request.json().has("code") ? request.json().get("code").getAsString() : "";
                for (JsonElement c : data.getAsJsonArray("conferences"))
                    if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code.trim()) && !c.getAsJsonObject().get("expired").getAsBoolean())
                        return ok("conference", basicItem(c.getAsJsonObject()));
                return error("There is no conference with the code " + code + ".");
            }
            case "checkconferences/": {
                JsonArray expired = new JsonArray();
                if (request.json().has("conferences"))
                    for (JsonElement id : request.json().getAsJsonArray("conferences")) {
                        JsonObject c = conference(id.getAsString());
                        if (c == null || c.get("expired").getAsBoolean())
                            expired.add(id.getAsString());
                    }
                return ok("expired", expired);
            }
            default:
                return null;
        }
    }

    //endregion

    //region Conference api

    private synchronized String conference(Request request) {
        JsonObject conference = request.conference;
        switch (request.path) {
            case "authentications.svc/login/": {
                String email = request.json().has("email") ? request.json().get("email").getAsString() : "";
                for (JsonElement user : conference.getAsJsonArray("users"))
                    if (user.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                        String session = UUID.randomUUID().toString();
                        sessions.put(session, user.getAsJsonObject());
                        JsonObject answer = user.getAsJsonObject().deepCopy();
                        answer.addProperty("session", session);
                        return ok("user", answer);
                    }
                return error("No delegate is registered with the e-mail " + email + ".");
            }
            case "activities.svc/initialinfo/": {
                if (!conference.has("initialInfo"))
                    return error("This conference has no initial information.");
                JsonObject answer = conference.getAsJsonObject("initialInfo").deepCopy();
                answer.addProperty("success", true);
                return answer.toString();
            }
            default:
                return null;
        }
    }

    /** The user whose session the request names in the given query parameter, or null. */
    JsonObject user(Request request, String parameter) {
        String session = request.query.get(parameter);
        return session == null ? null : sessions.get(session);
    }

    //endregion

    //region Data

    /** The conference with this id (ignoring case), or null. */
    JsonObject conference(String id) {
        for (JsonElement c : data.getAsJsonArray("conferences"))
            if (c.getAsJsonObject().getAsJsonObject("conference").get("id").getAsString().equalsIgnoreCase(id))
                return c.getAsJsonObject();
        return null;
    }

    /** The conference's basic item as the master hands it out, with its api address. */
    JsonObject basicItem(JsonObject conference) {
        JsonObject item = conference.getAsJsonObject("conference").deepCopy();
        item.addProperty("api", api(item.get("id").getAsString()));
        return item;
    }

    static String ok(String key, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        if (key != null)
            answer.add(key, value);
        return answer.toString();
    }

    static String error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("error", message);
        return answer.toString();
    }

    //endregion

    //region Images

    /** A 64x64 PNG in one colour picked from the image's name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0x7F7F7F);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An SVG avatar with the initials of the words in seed, e.g. "Ann Lee" gives "AL". */
    static String initials(String seed) {
        StringBuilder letters = new StringBuilder();
        for (String word : (seed == null ? "" : seed.trim()).split("\\s+"))
            if (!word.isEmpty() && letters.length() < 2)
                letters.append(Character.toUpperCase(word.charAt(0)));
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\" viewBox=\"0 0 100 100\">"
                + "<rect width=\"100\" height=\"100\" fill=\"#1565C0\"/>"
                + "<text x=\"50\" y=\"62\" font-size=\"36\" text-anchor=\"middle\" fill=\"#FFFFFF\">" + letters + "</text></svg>";
    }

    //endregion
}
