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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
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

    //region Requests

    /** One request: its method, its path below the conference (lower case), query and body. */
    static class Request {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        String body;
        JsonObject conference;

        private JsonObject json;

        /** The posted JSON object, parsed once; empty when nothing was posted. */
        JsonObject json() {
            if (json == null)
                json = body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            return json;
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
                String code = string(request.json(), "code");
                for (JsonElement c : data.getAsJsonArray("conferences"))
                    if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code.trim()) && !c.getAsJsonObject().get("expired").getAsBoolean())
                        return ok("conference", basicItem(c.getAsJsonObject()));
                return error("There is no conference with the code " + code + ".");
            }
            case "getmenucolor/": {
                JsonObject conference = conference(request.query.getOrDefault("c", ""));
                if (conference == null || !conference.has("menuColor"))
                    return error("Unknown conference");
                return ok("conference", conference.get("menuColor"));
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
                String email = string(request.json(), "email");
                JsonObject user = userByEmail(conference, email);
                if (user == null)
                    return error("No delegate is registered with the e-mail " + email + ".");
                String session = UUID.randomUUID().toString();
                sessions.put(session, user);
                JsonObject answer = user.deepCopy();
                answer.addProperty("session", session);
                return ok("user", answer);
            }
            case "speakers.svc/":
                return ok("staffList", conference.get("staffList"));
            case "sponsors.svc/":
                return ok("categories", conference.get("sponsorCategories"));
            case "authentications.svc/reward/": {
                JsonObject user = user(request, "session");
                if (user == null)
                    return error(SESSION_REFUSED);
                JsonObject stamp = byId(conference.getAsJsonArray("stamps"), request.query.get("stamp"));
                if (stamp == null)
                    return error("This QR code is not a stamp of this conference.");
                String userId = user.get("id").getAsString();
                JsonObject claim = new JsonObject();
                claim.addProperty("userId", userId);
                claim.addProperty("stampId", stamp.get("id").getAsString());
                kept(conference, "rewards").add(claim);
                user.addProperty("reward", user.get("reward").getAsInt() + stamp.get("reward").getAsInt());
                JsonObject reward = new JsonObject();
                reward.addProperty("stampId", stamp.get("id").getAsString());
                reward.addProperty("stampPhoto", stamp.get("photo").getAsString());
                reward.addProperty("sponsorName", stamp.get("sponsorName").getAsString());
                reward.addProperty("stampReward", stamp.get("reward").getAsInt());
                reward.addProperty("reward", user.get("reward").getAsInt());
                // stamp_status 1: the user now holds every stamp of the conference.
                Set<String> held = new HashSet<>();
                for (JsonElement c : kept(conference, "rewards"))
                    if (c.getAsJsonObject().get("userId").getAsString().equals(userId))
                        held.add(c.getAsJsonObject().get("stampId").getAsString());
                JsonObject answer = JsonParser.parseString(ok("reward", reward)).getAsJsonObject();
                answer.addProperty("stamp_status", held.size() == conference.getAsJsonArray("stamps").size() ? 1 : 0);
                if (stamp.has("survey"))
                    answer.add("survey", stamp.get("survey"));
                return answer.toString();
            }
            case "evaluations.svc/sponsorevaluation/": {
                JsonObject user = user(request, "session");
                if (user == null)
                    return error(SESSION_REFUSED);
                JsonObject evaluation = request.json();
                if (byId(conference.getAsJsonArray("stamps"), string(evaluation, "stampId")) == null)
                    return error("There is no such stamp.");
                evaluation.addProperty("userId", user.get("id").getAsString());
                kept(conference, "sponsorEvaluations").add(evaluation);
                return ok(null, null);
            }
            case "communications.svc/card_new/": {
                JsonObject user = user(request, "s");
                if (user == null)
                    return error(SESSION_REFUSED);
                JsonObject card = request.json();
                String email = string(card, "user_B_email");
                JsonObject delegate = userByEmail(conference, email.trim());
                if (delegate == null)
                    return error("No delegate is registered with the e-mail " + email + ".");
                String idA = user.get("id").getAsString(), idB = delegate.get("id").getAsString();
                card.addProperty("requestId", idA.substring(Math.max(0, idA.length() - 3)) + idB.substring(Math.max(0, idB.length() - 3)));
                card.addProperty("requestStatus", 0);
                card.addProperty("user_A_id", idA);
                card.addProperty("user_A_email", user.get("email").getAsString());
                card.addProperty("user_A_name", user.get("name").getAsString());
                card.addProperty("user_B_id", idB);
                card.addProperty("user_B_email", delegate.get("email").getAsString());
                card.addProperty("user_B_name", delegate.get("name").getAsString());
                card.addProperty("isPrimary", true);
                kept(conference, "cards").add(card);
                return ok("cardItem", card);
            }
            case "evaluations.svc/eventevaluation/": {
                JsonObject user = user(request, "session");
                if (user == null)
                    return error(SESSION_REFUSED);
                JsonObject result = request.json();
                if (!result.has("evaluationList"))
                    return error("The evaluation has no answers.");
                for (JsonElement answer : result.getAsJsonArray("evaluationList"))
                    if (byId(conference.getAsJsonArray("eventSurveyList"), answer.getAsJsonObject().get("id").getAsString()) == null)
                        return error("Unknown question " + answer.getAsJsonObject().get("id").getAsString() + ".");
                result.addProperty("userId", user.get("id").getAsString());
                result.addProperty("session", request.query.get("session"));
                kept(conference, "eventEvaluations").add(result);
                return ok(null, null);
            }
            case "evaluations.svc/activityevaluation/": {
                // The app names its session "session" here and "s" elsewhere.
                if (user(request, "session") == null)
                    return error(SESSION_REFUSED);
                JsonObject result = request.json();
                JsonObject activity = activity(conference, string(result, "activityId"));
                if (activity == null)
                    return error("Unknown activity.");
                kept(conference, "activityEvaluations", request.query.get("session")).add(activity.get("id").getAsString(), result);
                return ok(null, null);
            }
            case "activities.svc/postnote/": {
                JsonObject user = user(request, "s");
                if (user == null)
                    return error(SESSION_REFUSED);
                JsonObject note = request.json().getAsJsonObject("note");
                if (note == null || !note.has("activityId") || activity(conference, note.get("activityId").getAsString()) == null)
                    return error("Unknown activity.");
                keepNote(notes(conference, user), note);
                return ok(null, null);
            }
            case "livesessions.svc/livequestions/": {
                JsonObject activity = activity(conference, request.query.getOrDefault("a", ""));
                if (activity == null || !activity.get("hasQA").getAsBoolean())
                    return error("There is no Q&A session for this activity.");
                return ok("questions", liveList(conference, "questions", activity));
            }
            case "livesessions.svc/postquestion/": {
                JsonObject user = user(request, "s");
                if (user == null)
                    return error(SESSION_REFUSED);
                JsonObject posted = request.json();
                JsonObject activity = activity(conference, string(posted, "activityId"));
                String text = string(posted, "question").trim();
                if (activity == null || !activity.get("hasQA").getAsBoolean() || text.isEmpty())
                    return error("The question cannot be posted to this activity.");
                JsonObject question = new JsonObject();
                question.addProperty("questionId", "q-" + UUID.randomUUID());
                question.addProperty("question", text);
                question.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss").format(new Date()));
                question.addProperty("userId", user.get("id").getAsString());
                question.addProperty("userName", user.get("name").getAsString());
                question.addProperty("votes", 0);
                liveList(conference, "questions", activity).add(question);
                return ok(null, null);
            }
            case "livesessions.svc/votequestion/": {
                if (user(request, "s") == null)
                    return error(SESSION_REFUSED);
                JsonObject vote = request.json();
                JsonObject question = liveItem(conference, "questions", string(vote, "questionId"));
                if (question == null)
                    return error("Unknown question.");
                boolean up = vote.has("upVote") && vote.get("upVote").getAsBoolean();
                question.addProperty("votes", question.get("votes").getAsInt() + (up ? 1 : -1));
                return ok(null, null);
            }
            case "livesessions.svc/livepolling/": {
                JsonObject activity = activity(conference, request.query.getOrDefault("a", ""));
                if (activity == null || !activity.get("hasPolling").getAsBoolean())
                    return error("There is no polling for this activity.");
                return ok("polling", liveList(conference, "polls", activity));
            }
            case "livesessions.svc/polling/": {
                if (user(request, "s") == null)
                    return error(SESSION_REFUSED);
                JsonObject answer = request.json();
                JsonObject poll = liveItem(conference, "polls", string(answer, "questionId"));
                if (poll == null || !answer.has("answerId") || answer.getAsJsonArray("answerId").size() == 0
                        || (!poll.get("isMultiple").getAsBoolean() && answer.getAsJsonArray("answerId").size() > 1))
                    return error("The answer does not fit this poll.");
                for (JsonElement id : answer.getAsJsonArray("answerId")) {
                    boolean offered = false;
                    for (JsonElement option : poll.getAsJsonArray("answersList"))
                        offered |= option.getAsJsonObject().get("answerId").getAsString().equalsIgnoreCase(id.getAsString());
                    if (!offered)
                        return error("The answer does not fit this poll.");
                }
                kept(conference, "pollAnswers", request.query.get("s")).add(poll.get("questionId").getAsString(), answer.get("answerId"));
                return ok(null, null);
            }
            case "activities.svc/getversion/":
                return ok("version", conference.get("version"));
            case "activities.svc/": {
                JsonObject answer = JsonParser.parseString(ok("version", conference.get("version"))).getAsJsonObject();
                for (String key : new String[]{"eventItem", "activitySurveyList", "eventSurveyList", "eventType", "dayList"})
                    answer.add(key, conference.get(key));
                return answer.toString();
            }
            case "activities.svc/getnotes/": {
                JsonObject user = user(request, "s");
                return user == null ? error(SESSION_REFUSED) : ok("notes", notes(conference, user));
            }
            case "activities.svc/postnotes/": {
                JsonObject user = user(request, "s");
                if (user == null)
                    return error(SESSION_REFUSED);
                for (JsonElement posted : request.json().getAsJsonArray("notes"))
                    keepNote(notes(conference, user), posted.getAsJsonObject());
                return ok(null, null);
            }
            case "announcements.svc/":
                return ok("announcementList", conference.get("announcements"));
            case "announcements.svc/getannouncement/": {
                for (JsonElement announcement : conference.getAsJsonArray("announcements"))
                    if (announcement.getAsJsonObject().get("id").getAsString().equals(request.query.get("a")))
                        return ok("announcementItem", announcement);
                return error("There is no announcement " + request.query.get("a") + ".");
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

    static final String SESSION_REFUSED = "Your session has expired. Please log in again.";

    /** The user's notes kept on the conference (notes: user id to notes), made when missing. */
    static JsonArray notes(JsonObject conference, JsonObject user) {
        JsonObject notes = conference.getAsJsonObject("notes");
        String id = user.get("id").getAsString();
        if (!notes.has(id))
            notes.add(id, new JsonArray());
        return notes.getAsJsonArray(id);
    }

    /** One note per activity: a posted note replaces the user's note on that activity. */
    static void keepNote(JsonArray notes, JsonObject posted) {
        JsonObject note = new JsonObject();
        note.add("activityId", posted.get("activityId"));
        note.add("note", posted.get("note"));
        for (int i = notes.size() - 1; i >= 0; i--)
            if (notes.get(i).getAsJsonObject().get("activityId").getAsString().equalsIgnoreCase(note.get("activityId").getAsString()))
                notes.remove(i);
        notes.add(note);
    }

    /** The user whose session the request names in the given query parameter, or null. */
    JsonObject user(Request request, String parameter) {
        String session = request.query.get(parameter);
        return session == null ? null : sessions.get(session);
    }

    //endregion

    //region Data

    /** The conference with this id (ignoring case), or null. */
    public JsonObject conference(String id) {
        for (JsonElement c : data.getAsJsonArray("conferences"))
            if (c.getAsJsonObject().getAsJsonObject("conference").get("id").getAsString().equalsIgnoreCase(id))
                return c.getAsJsonObject();
        return null;
    }

    /** The conference's user with this e-mail (ignoring case), or null. */
    static JsonObject userByEmail(JsonObject conference, String email) {
        for (JsonElement user : conference.getAsJsonArray("users"))
            if (user.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email))
                return user.getAsJsonObject();
        return null;
    }

    /** The object's string under this key, or "" when it has none. */
    static String string(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    /** The element of the array whose "id" is this id, or null. */
    static JsonObject byId(JsonArray array, String id) {
        for (JsonElement e : array)
            if (e.getAsJsonObject().get("id").getAsString().equals(id))
                return e.getAsJsonObject();
        return null;
    }

    /** What the app posted under this name to the conference (created empty on first use). */
    static JsonArray kept(JsonObject conference, String name) {
        if (!conference.has(name))
            conference.add(name, new JsonArray());
        return conference.getAsJsonArray(name);
    }

    /** For tests: what the app posted under this name to the conference with this id. */
    public synchronized JsonArray kept(String conferenceId, String name) {
        return kept(conference(conferenceId), name).deepCopy();
    }

    /** The activity with this id (ignoring case) in the conference's days and tracks, or null. */
    static JsonObject activity(JsonObject conference, String id) {
        for (JsonElement day : conference.getAsJsonArray("dayList"))
            for (JsonElement track : day.getAsJsonObject().getAsJsonArray("trackList"))
                for (JsonElement activity : track.getAsJsonObject().getAsJsonArray("activityList"))
                    if (activity.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(id))
                        return activity.getAsJsonObject();
        return null;
    }

    /** The activity's live list ("questions" or "polls"), made empty the first time it is asked for. */
    static JsonArray liveList(JsonObject conference, String kind, JsonObject activity) {
        if (!conference.has(kind))
            conference.add(kind, new JsonObject());
        JsonObject lists = conference.getAsJsonObject(kind);
        String id = activity.get("id").getAsString();
        if (!lists.has(id))
            lists.add(id, new JsonArray());
        return lists.getAsJsonArray(id);
    }

    /** The question or poll with this id (ignoring case) in any activity's live list, or null. */
    static JsonObject liveItem(JsonObject conference, String kind, String id) {
        if (conference.has(kind))
            for (Map.Entry<String, JsonElement> list : conference.getAsJsonObject(kind).entrySet())
                for (JsonElement item : list.getValue().getAsJsonArray())
                    if (item.getAsJsonObject().get("questionId").getAsString().equalsIgnoreCase(id))
                        return item.getAsJsonObject();
        return null;
    }

    /** What the app posted, kept in the conference as kind -> owner -> entries. */
    public static JsonObject kept(JsonObject conference, String kind, String owner) {
        if (!conference.has(kind))
            conference.add(kind, new JsonObject());
        JsonObject byOwner = conference.getAsJsonObject(kind);
        if (!byOwner.has(owner))
            byOwner.add(owner, new JsonObject());
        return byOwner.getAsJsonObject(owner);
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
