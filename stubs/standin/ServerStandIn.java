/*
 * Stand-in for the app's REST server, its image storage and the Twitter service (none of them can
 * be had here). A small working replacement: JDK HttpServer + Gson, data kept in memory, serving
 * the paths, methods, bodies and JSON shapes that the app sends and reads. Answers are computed
 * from what was stored; content only the server owns (adverts, distributors, in-app products,
 * the Twitter account) comes from server-data.json beside this file. The receipt check (google)
 * refuses every receipt.
 *
 * Run by itself: java standin.ServerStandIn [port] (default 8080), on 127.0.0.1.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerStandIn {

    /** an answer: HTTP status and body */
    static final class Reply {
        final int status;
        final String body;
        final String contentType;
        final byte[] bytes;
        final String location;

        Reply(int status, String body, String contentType, byte[] bytes, String location) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
            this.bytes = bytes;
            this.location = location;
        }
    }

    /** a request as the routes see it */
    static final class Call {
        String method;
        String path;
        Map<String, String> query = new HashMap<String, String>();
        Map<String, String> form = new HashMap<String, String>();
        JsonObject json;
        byte[] body;
        String authorization;
        int userId;
    }

    private static final double KM_PER_MILE = 1.609344;
    private static final double NEAR_KM = 50;

    private final Gson gson = new Gson();
    private final JsonObject content;
    private HttpServer server;

    private final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<Integer, JsonObject> horses = new LinkedHashMap<Integer, JsonObject>();
    private final Map<String, JsonObject> hacks = new LinkedHashMap<String, JsonObject>();
    private final Map<Integer, JsonObject> requests = new LinkedHashMap<Integer, JsonObject>();
    private final Set<String> friendships = new HashSet<String>();
    private final List<JsonObject> devices = new ArrayList<JsonObject>();
    private final Map<String, byte[]> storage = new HashMap<String, byte[]>();
    private final List<String> recoveries = new ArrayList<String>();
    private final Map<String, String> twitterCallbacks = new HashMap<String, String>();
    private final List<String> tweets = new ArrayList<String>();
    private int nextId = 1;

    public ServerStandIn() {
        InputStream in = ServerStandIn.class.getResourceAsStream("server-data.json");
        content = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject images = content.getAsJsonObject("images");
        for (Map.Entry<String, JsonElement> image : images.entrySet()) {
            storage.put(image.getKey(), Base64.getDecoder().decode(image.getValue().getAsString()));
        }
    }

    /** Starts on 127.0.0.1 at the port (0: any free port) and returns the port. */
    public synchronized int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = new ServerStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("server stand-in on http://127.0.0.1:" + port + "/api/");
    }

    // ------------------------------------------------------------------ what tests look at

    /** the stored user with this e-mail, or null */
    public synchronized JsonObject findUser(String email) {
        for (JsonObject user : users.values()) {
            if (email.equalsIgnoreCase(str(user, "email"))) {
                return user.deepCopy();
            }
        }
        return null;
    }

    /** a stored hack as a reply would show it, or null */
    public synchronized JsonObject hack(String hackId) {
        JsonObject hack = hacks.get(hackId);
        return hack == null ? null : hackReply(hack);
    }

    public synchronized List<String> recoveries() {
        return new ArrayList<String>(recoveries);
    }

    public synchronized List<String> tweets() {
        return new ArrayList<String>(tweets);
    }

    public synchronized List<JsonObject> devices() {
        return new ArrayList<JsonObject>(devices);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) {
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            call.path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery(), call.query);
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            call.body = body.toByteArray();
            String text = new String(call.body, StandardCharsets.UTF_8).trim();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (text.startsWith("{")) {
                try {
                    call.json = JsonParser.parseString(text).getAsJsonObject();
                } catch (Exception e) {
                    call.json = null;
                }
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(text, call.form);
            }
            if (call.json == null) {
                call.json = new JsonObject();
            }
            call.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            Reply reply;
            synchronized (this) {
                reply = route(call);
            }
            if (reply.location != null) {
                exchange.getResponseHeaders().add("Location", reply.location);
            }
            byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, body.toString(), "application/json", null, null);
    }

    private static Reply ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.add("data", data);
        return json(200, reply);
    }

    private static Reply okCode() {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        return json(200, reply);
    }

    private static Reply queued(JsonObject body, String message) {
        JsonObject reply = new JsonObject();
        reply.add("queue_id", body.has("queue_id") ? body.get("queue_id") : JsonNull.INSTANCE);
        reply.addProperty("message", message);
        return json(200, reply);
    }

    /** {"errors":"<text>","code":<status>} and a newline, the error body the app cuts its message from */
    private static Reply error(int status, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("errors", text);
        body.addProperty("code", status);
        return new Reply(status, body + "\n", "application/json", null, null);
    }

    private static Reply text(int status, String body) {
        return new Reply(status, body, "text/plain", null, null);
    }

    // ------------------------------------------------------------------ routing

    private static final Pattern NUM = Pattern.compile("\\d+");

    private Reply route(Call call) throws Exception {
        String path = call.path;
        if (path.startsWith("/s3.amazonaws.com/")) {
            return storage(call, path.substring("/s3.amazonaws.com/".length()));
        }
        if (path.startsWith("/twitter/")) {
            return twitter(call, path.substring("/twitter/".length()));
        }
        if (path.startsWith("/share/")) {
            JsonObject hack = hacks.get(path.substring("/share/".length()));
            return hack == null ? error(404, "Hack not found.")
                    : new Reply(200, "<html><body><h1>" + str(hack, "title") + "</h1></body></html>", "text/html", null, null);
        }
        if (!path.startsWith("/api/")) {
            return error(404, "Not found.");
        }
        String[] p = path.substring("/api/".length()).replaceAll("/+$", "").split("/");
        String m = call.method;
        String first = p[0];

        // calls that need no token
        if (first.isEmpty() && m.equals("POST")) {
            return registerDevice(call);
        }
        if (p.length == 1 && first.equals("register") && m.equals("POST")) {
            return register(call);
        }
        if (p.length == 1 && first.equals("login") && m.equals("POST")) {
            return login(call);
        }
        if (p.length == 2 && first.equals("login") && p[1].equals("facebook") && m.equals("POST")) {
            return loginFacebook(call);
        }
        if (p.length == 2 && first.equals("login") && p[1].equals("twitter") && m.equals("POST")) {
            return loginTwitter(call);
        }
        if (p.length == 2 && first.equals("users") && p[1].startsWith("recover") && m.equals("POST")) {
            return recover(call);
        }

        Integer me = token(call);
        if (me == null) {
            return error(401, "You must sign in first.");
        }
        call.userId = me;

        if (first.equals("users") && p.length >= 2 && NUM.matcher(p[1]).matches()) {
            int uid = Integer.parseInt(p[1]);
            if (p.length == 2) {
                return m.equals("PUT") ? updateUser(call, uid) : getUser(uid);
            }
            String what = p[2];
            if (what.equals("logout") && m.equals("POST")) {
                tokens.remove(bearer(call));
                return okCode();
            }
            if (what.equals("horses")) {
                if (p.length == 3) {
                    return m.equals("POST") ? addHorse(call, uid) : userHorses(uid);
                }
                int hid = Integer.parseInt(p[3]);
                return m.equals("DELETE") ? deleteHorse(call, hid) : updateHorse(call, hid);
            }
            if (what.equals("hacks")) {
                if (p.length == 3) {
                    return m.equals("POST") ? startHack(call, uid) : userHacks(uid);
                }
                return deleteHack(call, p[3]);
            }
            if (what.equals("friends")) {
                return friends(uid);
            }
            if (what.equals("requests")) {
                if (p.length == 3) {
                    return sendRequest(call);
                }
                return answerRequest(call, Integer.parseInt(p[3]), m.equals("POST"));
            }
        }
        if (first.equals("horses") && p.length >= 2) {
            int hid = Integer.parseInt(p[1]);
            if (p.length == 2) {
                JsonObject horse = horses.get(hid);
                return horse == null ? error(404, "Horse not found.") : ok(horseReply(horse, "yyyy-MM-dd"));
            }
            Integer itemId = p.length > 3 ? Integer.valueOf(p[3]) : null;
            if (p[2].equals("note")) {
                return note(call, hid, itemId);
            }
            if (p[2].equals("date")) {
                return date(call, hid, itemId);
            }
        }
        if (first.equals("hacks") && p.length >= 2) {
            JsonObject hack = hacks.get(p[1]);
            if (hack == null) {
                return error(404, "Hack not found.");
            }
            if (p.length == 2) {
                return m.equals("PUT") ? updateHack(call, hack) : ok(hackReply(hack));
            }
            switch (p[2]) {
                case "pause":
                    return pause(call, hack, true);
                case "unpause":
                    return pause(call, hack, false);
                case "end":
                    return end(call, hack);
                case "coordinates":
                    return m.equals("GET") ? coordinates(hack) : m.equals("PUT") ? moveCoordinates(call, hack)
                            : addCoordinates(call, hack);
                case "horse":
                    return assignHorse(call, hack);
                case "share":
                    return ok(new com.google.gson.JsonPrimitive(base(call) + "share/" + str(hack, "hack_id")));
            }
        }
        if (first.equals("friends") && p.length == 2) {
            return findFriends(call, p[1]);
        }
        if (first.equals("explore")) {
            if (p.length == 1) {
                return explore(call);
            }
            if (p.length == 2) {
                return exploreFriends(call);
            }
            return exploreFriendList(call);
        }
        if (first.equals("check") && p.length == 2) {
            return check(Integer.parseInt(p[1]));
        }
        if (first.equals("iap-products")) {
            return json(200, content.getAsJsonArray("products"));
        }
        if (first.equals("google")) {
            return error(402, "The receipt could not be verified.");
        }
        if (first.equals("adverts")) {
            return ok(content.getAsJsonArray("adverts"));
        }
        if (first.equals("distributors")) {
            return ok(content.getAsJsonArray("distributors"));
        }
        return error(404, "Not found.");
    }

    private String base(Call call) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static String bearer(Call call) {
        return call.authorization != null && call.authorization.startsWith("Bearer ")
                ? call.authorization.substring("Bearer ".length()) : null;
    }

    private Integer token(Call call) {
        String token = bearer(call);
        return token == null ? null : tokens.get(token);
    }

    // ------------------------------------------------------------------ helpers

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static double num(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /** "yyyy/MM/dd" or "yyyy-MM-dd" to the given form; unchanged when neither */
    private static String day(String text, String pattern) {
        if (text == null) {
            return null;
        }
        Date date = parse(text.replace('/', '-'), "yyyy-MM-dd");
        return date == null ? text : format(date, pattern);
    }

    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private static List<String> list(JsonObject o, String key) {
        List<String> values = new ArrayList<String>();
        if (o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                values.add(e.getAsString());
            }
        }
        return values;
    }

    private static String pairKey(int a, int b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    private boolean friends(int a, int b) {
        return friendships.contains(pairKey(a, b));
    }

    // ------------------------------------------------------------------ account

    private JsonObject newUser(String name, String email) {
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId++);
        user.addProperty("name", name);
        user.addProperty("email", email);
        JsonObject profile = new JsonObject();
        profile.addProperty("about_me", "");
        profile.addProperty("location", "");
        profile.addProperty("date_of_birth", "");
        profile.addProperty("profile_image", "");
        user.add("profile", profile);
        JsonObject settings = new JsonObject();
        settings.addProperty("measurement", "metric");
        settings.addProperty("visibility", "everyone");
        user.add("settings", settings);
        user.add("disciplines", new JsonArray());
        user.add("purchases", new JsonArray());
        user.add("devices", new JsonArray());
        users.put(user.get("id").getAsInt(), user);
        return user;
    }

    /** the user as replies show it: counts and totals computed, no password */
    private JsonObject userReply(int uid) {
        JsonObject user = users.get(uid).deepCopy();
        user.remove("password");
        user.remove("facebook_id");
        user.remove("twitter_id");
        int horseCount = 0;
        for (JsonObject horse : horses.values()) {
            if (horse.get("user_id").getAsInt() == uid) {
                horseCount++;
            }
        }
        user.addProperty("horse_count", horseCount);
        double miles = 0, speeds = 0;
        int finished = 0;
        JsonObject live = null;
        for (JsonObject hack : hacks.values()) {
            if (hack.get("user_id").getAsInt() != uid) {
                continue;
            }
            JsonObject stats = hackReply(hack);
            miles += num(stats, "distance");
            if (stats.get("live").getAsInt() == 0 && num(stats, "time") > 0) {
                speeds += num(stats, "speed");
                finished++;
            } else if (stats.get("live").getAsInt() == 1) {
                live = stats;
            }
        }
        user.addProperty("overall_distance", Math.round(miles * 100) / 100.0);
        user.addProperty("average_speed", finished == 0 ? 0 : Math.round(speeds / finished * 100) / 100.0);
        if (live != null && live.has("currentLocation")) {
            user.add("current_location", live.get("currentLocation"));
        }
        return user;
    }

    private Reply login(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsInt());
        JsonObject data = new JsonObject();
        data.addProperty("auth_token", token);
        data.add("user", userReply(user.get("id").getAsInt()));
        return ok(data);
    }

    private Reply register(Call call) {
        JsonObject body = call.json;
        String email = str(body, "email");
        if (empty(str(body, "name")) || empty(email) || empty(str(body, "password"))) {
            return error(422, "The name, email and password fields are required.");
        }
        if (findUser(email) != null) {
            // the app reads a refused registration from a 2xx body
            JsonObject reply = new JsonObject();
            reply.addProperty("errors", "The email has already been taken.");
            reply.addProperty("code", 422);
            return json(200, reply);
        }
        JsonObject user = newUser(str(body, "name"), email.trim());
        user.addProperty("password", str(body, "password"));
        JsonObject profile = user.getAsJsonObject("profile");
        profile.addProperty("about_me", str(body, "about_me") == null ? "" : str(body, "about_me"));
        profile.addProperty("location", str(body, "location") == null ? "" : str(body, "location"));
        String birth = str(body, "date_of_birth");
        profile.addProperty("date_of_birth", empty(birth) ? "" : day(birth, "yyyy-MM-dd"));
        user.add("disciplines", strings(list(body, "disciplines")));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("message", "Thank you for registering.");
        return json(200, reply);
    }

    private Reply login(Call call) {
        String email = str(call.json, "email");
        String password = str(call.json, "password");
        for (JsonObject user : users.values()) {
            if (email != null && email.equalsIgnoreCase(str(user, "email")) && password != null
                    && password.equals(str(user, "password"))) {
                return login(user);
            }
        }
        return error(401, "The email or password is incorrect.");
    }

    private Reply loginFacebook(Call call) {
        String facebookId = str(call.json, "facebook_id");
        if (empty(facebookId) || empty(str(call.json, "access_token"))) {
            return error(401, "Facebook sign-in failed.");
        }
        for (JsonObject user : users.values()) {
            if (facebookId.equals(str(user, "facebook_id"))) {
                return login(user);
            }
        }
        JsonObject user = newUser("Facebook user " + facebookId, null);
        user.addProperty("facebook_id", facebookId);
        return login(user);
    }

    private Reply loginTwitter(Call call) {
        JsonObject token = call.json.has("access_token") && call.json.get("access_token").isJsonObject()
                ? call.json.getAsJsonObject("access_token") : null;
        if (token == null || empty(str(token, "oauth_token")) || empty(str(token, "user_id"))) {
            return error(401, "Twitter sign-in failed.");
        }
        String twitterId = str(token, "user_id");
        for (JsonObject user : users.values()) {
            if (twitterId.equals(str(user, "twitter_id"))) {
                return login(user);
            }
        }
        JsonObject user = newUser(empty(str(token, "screen_name")) ? "Twitter user " + twitterId : str(token, "screen_name"),
                null);
        user.addProperty("twitter_id", twitterId);
        return login(user);
    }

    private Reply recover(Call call) {
        String email = call.form.containsKey("email") ? call.form.get("email") : str(call.json, "email");
        if (empty(email) || findUser(email) == null) {
            return error(404, "We can't find a user with that e-mail address.");
        }
        recoveries.add(email);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("message", "We have e-mailed your password reset link.");
        return json(200, reply);
    }

    private Reply registerDevice(Call call) {
        if (empty(call.form.get("device_token"))) {
            return error(422, "The device token is required.");
        }
        JsonObject device = new JsonObject();
        for (Map.Entry<String, String> field : call.form.entrySet()) {
            device.addProperty(field.getKey(), field.getValue());
        }
        devices.add(device);
        return okCode();
    }

    // ------------------------------------------------------------------ users

    private Reply getUser(int uid) {
        return users.containsKey(uid) ? ok(userReply(uid)) : error(404, "User not found.");
    }

    private Reply updateUser(Call call, int uid) {
        if (uid != call.userId) {
            return error(403, "You can only change your own profile.");
        }
        JsonObject user = users.get(uid);
        JsonObject body = call.json;
        if (!empty(str(body, "name"))) {
            user.addProperty("name", str(body, "name"));
        }
        if (body.has("profile") && body.get("profile").isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : body.getAsJsonObject("profile").entrySet()) {
                if (!field.getValue().isJsonNull()) {
                    user.getAsJsonObject("profile").add(field.getKey(), field.getValue());
                }
            }
        }
        if (body.has("settings") && body.get("settings").isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : body.getAsJsonObject("settings").entrySet()) {
                if (!field.getValue().isJsonNull()) {
                    user.getAsJsonObject("settings").add(field.getKey(), field.getValue());
                }
            }
        }
        if (body.has("disciplines") && body.get("disciplines").isJsonArray()) {
            user.add("disciplines", body.get("disciplines"));
        }
        return ok(userReply(uid));
    }

    // ------------------------------------------------------------------ horses

    private JsonObject horseReply(JsonObject horse, String dayPattern) {
        JsonObject reply = horse.deepCopy();
        reply.addProperty("birthday", day(str(horse, "birthday"), dayPattern));
        return reply;
    }

    private Reply userHorses(int uid) {
        JsonArray data = new JsonArray();
        for (JsonObject horse : horses.values()) {
            if (horse.get("user_id").getAsInt() == uid) {
                data.add(horseReply(horse, "yyyy-MM-dd"));
            }
        }
        return ok(data);
    }

    private Reply addHorse(Call call, int uid) {
        if (uid != call.userId) {
            return error(403, "You can only add your own horses.");
        }
        JsonObject body = call.json;
        if (empty(str(body, "name")) || empty(str(body, "breed")) || empty(str(body, "birthday"))) {
            return error(422, "The name, breed and birthday fields are required.");
        }
        JsonObject horse = new JsonObject();
        horse.addProperty("id", nextId++);
        horse.addProperty("user_id", uid);
        horse.add("notes", new JsonArray());
        horse.add("dates", new JsonArray());
        horse.addProperty("image", "");
        applyHorse(horse, body);
        horses.put(horse.get("id").getAsInt(), horse);
        return ok(horseReply(horse, "yyyy/MM/dd"));
    }

    private static void applyHorse(JsonObject horse, JsonObject body) {
        for (String key : new String[]{"name", "breed", "height"}) {
            if (str(body, key) != null) {
                horse.addProperty(key, str(body, key));
            }
        }
        if (!empty(str(body, "birthday"))) {
            horse.addProperty("birthday", day(str(body, "birthday"), "yyyy-MM-dd"));
        }
        if (!empty(str(body, "image"))) {
            horse.addProperty("image", str(body, "image"));
        }
    }

    private JsonObject ownHorse(Call call, int hid) {
        JsonObject horse = horses.get(hid);
        return horse != null && horse.get("user_id").getAsInt() == call.userId ? horse : null;
    }

    private Reply updateHorse(Call call, int hid) {
        JsonObject horse = ownHorse(call, hid);
        if (horse == null) {
            return error(404, "Horse not found.");
        }
        applyHorse(horse, call.json);
        return ok(horseReply(horse, "yyyy/MM/dd"));
    }

    private Reply deleteHorse(Call call, int hid) {
        JsonObject horse = ownHorse(call, hid);
        if (horse == null) {
            return error(404, "The horse could not be found.");
        }
        horses.remove(hid);
        return json(200, horseReply(horse, "yyyy-MM-dd"));
    }

    private static JsonObject item(JsonArray items, int id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply note(Call call, int hid, Integer noteId) {
        JsonObject horse = ownHorse(call, hid);
        if (horse == null) {
            return error(404, "Horse not found.");
        }
        JsonArray notes = horse.getAsJsonArray("notes");
        if (call.method.equals("DELETE")) {
            JsonObject note = item(notes, noteId);
            if (note == null) {
                return error(404, "Note not found.");
            }
            notes.remove(note);
            return okCode();
        }
        if (empty(str(call.json, "title")) || empty(str(call.json, "note"))) {
            return error(422, "The title and note fields are required.");
        }
        JsonObject note;
        if (noteId == null) {
            note = new JsonObject();
            note.addProperty("id", nextId++);
            note.addProperty("horse_id", hid);
            notes.add(note);
        } else if ((note = item(notes, noteId)) == null) {
            return error(404, "Note not found.");
        }
        note.addProperty("title", str(call.json, "title"));
        note.addProperty("note", str(call.json, "note"));
        return json(200, note);
    }

    private Reply date(Call call, int hid, Integer dateId) {
        JsonObject horse = ownHorse(call, hid);
        if (horse == null) {
            return error(404, "Horse not found.");
        }
        JsonArray dates = horse.getAsJsonArray("dates");
        if (call.method.equals("DELETE")) {
            JsonObject date = item(dates, dateId);
            if (date == null) {
                return error(404, "Date not found.");
            }
            dates.remove(date);
            return okCode();
        }
        Date when = parse(day(str(call.json, "date"), "yyyy-MM-dd"), "yyyy-MM-dd");
        if (empty(str(call.json, "title")) || when == null) {
            return error(422, "The title and date fields are required.");
        }
        if (when.before(parse(format(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd"))) {
            return error(422, "The date must be after the current date.");
        }
        JsonObject date;
        if (dateId == null) {
            date = new JsonObject();
            date.addProperty("id", nextId++);
            date.addProperty("horse_id", hid);
            dates.add(date);
        } else if ((date = item(dates, dateId)) == null) {
            return error(404, "Date not found.");
        }
        date.addProperty("title", str(call.json, "title"));
        date.addProperty("date", format(when, "yyyy-MM-dd"));
        return ok(date);
    }

    // ------------------------------------------------------------------ hacks

    private static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** points unique by time, in time order */
    private static List<JsonObject> points(JsonObject hack) {
        TreeMap<String, JsonObject> byTime = new TreeMap<String, JsonObject>();
        for (JsonElement point : hack.getAsJsonArray("coordinates")) {
            byTime.put(str(point.getAsJsonObject(), "time"), point.getAsJsonObject());
        }
        return new ArrayList<JsonObject>(byTime.values());
    }

    /** every point of the hack in time order, then in the order they came */
    private static List<JsonObject> track(JsonObject hack) {
        List<JsonObject> points = new ArrayList<JsonObject>();
        for (JsonElement point : hack.getAsJsonArray("coordinates")) {
            points.add(point.getAsJsonObject());
        }
        points.sort((a, b) -> str(a, "time").compareTo(str(b, "time")) != 0 ? str(a, "time").compareTo(str(b, "time"))
                : Integer.compare(a.get("id").getAsInt(), b.get("id").getAsInt()));
        return points;
    }

    /** the hack as replies show it: distance, time and speeds computed from its points and pauses */
    private JsonObject hackReply(JsonObject hack) {
        JsonObject reply = hack.deepCopy();
        reply.remove("coordinates");
        List<JsonObject> points = track(hack);
        double km = 0;
        for (int i = 1; i < points.size(); i++) {
            km += haversineKm(num(points.get(i - 1), "lat"), num(points.get(i - 1), "lng"), num(points.get(i), "lat"),
                    num(points.get(i), "lng"));
        }
        Date start = parse(str(hack, "start_time"), "yyyy-MM-dd HH:mm:ss");
        Date end = str(hack, "end_time") != null ? parse(str(hack, "end_time"), "yyyy-MM-dd HH:mm:ss")
                : points.isEmpty() ? start : parse(str(points.get(points.size() - 1), "time"), "yyyy-MM-dd HH:mm:ss");
        long seconds = start == null || end == null ? 0 : Math.max(0, (end.getTime() - start.getTime()) / 1000);
        for (JsonElement pause : hack.getAsJsonArray("paused")) {
            Date from = parse(str(pause.getAsJsonObject(), "start_time"), "yyyy-MM-dd HH:mm:ss");
            Date to = str(pause.getAsJsonObject(), "end_time") == null ? end
                    : parse(str(pause.getAsJsonObject(), "end_time"), "yyyy-MM-dd HH:mm:ss");
            if (from != null && to != null && to.after(from)) {
                seconds -= (to.getTime() - from.getTime()) / 1000;
            }
        }
        seconds = Math.max(0, seconds);
        double kmh = seconds == 0 ? 0 : km / (seconds / 3600.0);
        reply.addProperty("time", seconds);
        reply.addProperty("distance_km", Math.round(km * 1000) / 1000.0);
        reply.addProperty("distance", Math.round(km / KM_PER_MILE * 1000) / 1000.0);
        reply.addProperty("speed_km", Math.round(kmh * 100) / 100.0);
        reply.addProperty("speed", Math.round(kmh / KM_PER_MILE * 100) / 100.0);
        reply.addProperty("average_speed", Math.round(kmh / KM_PER_MILE * 100) / 100.0);
        if (!points.isEmpty()) {
            JsonObject last = points.get(points.size() - 1).deepCopy();
            reply.add("currentLocation", last);
        }
        JsonArray horseList = new JsonArray();
        for (JsonElement id : hack.getAsJsonArray("horse_ids")) {
            JsonObject horse = horses.get(id.getAsInt());
            if (horse != null) {
                horseList.add(horseReply(horse, "yyyy-MM-dd"));
            }
        }
        reply.remove("horse_ids");
        reply.add("horse", horseList);
        return reply;
    }

    private Reply userHacks(int uid) {
        JsonArray data = new JsonArray();
        for (JsonObject hack : hacks.values()) {
            if (hack.get("user_id").getAsInt() == uid) {
                data.add(hackReply(hack));
            }
        }
        return ok(data);
    }

    private Reply startHack(Call call, int uid) {
        JsonObject body = call.json;
        String hackId = str(body, "hack_id");
        if (uid != call.userId || empty(hackId)) {
            return error(422, "The hack id is required.");
        }
        if (!hacks.containsKey(hackId)) {
            JsonObject hack = new JsonObject();
            hack.addProperty("id", hackId);
            hack.addProperty("hack_id", hackId);
            hack.addProperty("user_id", uid);
            hack.addProperty("title", "");
            hack.addProperty("image", "");
            hack.addProperty("start_time", str(body, "start_time"));
            hack.add("end_time", JsonNull.INSTANCE);
            hack.addProperty("start_lat", num(body, "start_lat"));
            hack.addProperty("start_lng", num(body, "start_lng"));
            hack.addProperty("live", 1);
            hack.addProperty("is_live", true);
            hack.addProperty("is_paused", false);
            hack.addProperty("is_deleted", false);
            hack.addProperty("visibility", str(users.get(uid).getAsJsonObject("settings"), "visibility"));
            hack.add("paused", new JsonArray());
            hack.add("coordinates", new JsonArray());
            hack.add("horse_ids", new JsonArray());
            hacks.put(hackId, hack);
        }
        return queued(body, "Hack started.");
    }

    private Reply deleteHack(Call call, String hackId) {
        JsonObject hack = hacks.get(hackId);
        if (hack == null || hack.get("user_id").getAsInt() != call.userId) {
            return error(404, "Hack not found.");
        }
        hacks.remove(hackId);
        return okCode();
    }

    private Reply updateHack(Call call, JsonObject hack) {
        if (hack.get("user_id").getAsInt() != call.userId) {
            return error(403, "You can only change your own hacks.");
        }
        if (str(call.json, "title") != null) {
            hack.addProperty("title", str(call.json, "title"));
        }
        if (!empty(str(call.json, "image"))) {
            hack.addProperty("image", str(call.json, "image"));
        }
        return ok(hackReply(hack));
    }

    private Reply pause(Call call, JsonObject hack, boolean pause) {
        String time = str(call.json, "time");
        if (empty(time)) {
            return error(422, "The time is required.");
        }
        JsonArray paused = hack.getAsJsonArray("paused");
        if (pause) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", nextId++);
            entry.addProperty("hack_id", str(hack, "hack_id"));
            entry.addProperty("start_time", time);
            entry.add("end_time", JsonNull.INSTANCE);
            paused.add(entry);
            hack.addProperty("is_paused", true);
        } else {
            // the pause that began last before this time is the one closed
            JsonObject open = null;
            for (JsonElement e : paused) {
                JsonObject entry = e.getAsJsonObject();
                if (str(entry, "end_time") == null && str(entry, "start_time").compareTo(time) <= 0
                        && (open == null || str(entry, "start_time").compareTo(str(open, "start_time")) > 0)) {
                    open = entry;
                }
            }
            if (open != null) {
                open.addProperty("end_time", time);
            }
            hack.addProperty("is_paused", false);
        }
        return okCode();
    }

    private Reply end(Call call, JsonObject hack) {
        hack.addProperty("end_time", str(call.json, "end_time"));
        hack.addProperty("live", 0);
        hack.addProperty("is_live", false);
        hack.addProperty("is_paused", false);
        return queued(call.json, "Hack ended.");
    }

    private Reply addCoordinates(Call call, JsonObject hack) {
        if (!call.json.has("coordinates") || !call.json.get("coordinates").isJsonArray()) {
            return error(422, "The coordinates are required.");
        }
        for (JsonElement e : call.json.getAsJsonArray("coordinates")) {
            JsonObject given = e.getAsJsonObject();
            JsonObject point = new JsonObject();
            point.addProperty("id", nextId++);
            point.addProperty("hack_id", str(hack, "hack_id"));
            point.addProperty("lat", num(given, "lat"));
            point.addProperty("lng", num(given, "lng"));
            point.addProperty("time", str(given, "time"));
            point.addProperty("is_deleted", 0);
            hack.getAsJsonArray("coordinates").add(point);
        }
        return queued(call.json, "Coordinates saved.");
    }

    private Reply coordinates(JsonObject hack) {
        JsonArray data = new JsonArray();
        for (JsonObject point : points(hack)) {
            data.add(point);
        }
        return ok(data);
    }

    private Reply moveCoordinates(Call call, JsonObject hack) {
        if (hack.get("user_id").getAsInt() != call.userId) {
            return error(403, "You can only change your own hacks.");
        }
        if (call.json.has("coordinates") && call.json.get("coordinates").isJsonArray()) {
            for (JsonElement e : call.json.getAsJsonArray("coordinates")) {
                JsonObject moved = e.getAsJsonObject();
                if (!moved.has("id")) {
                    continue;
                }
                JsonObject point = item(hack.getAsJsonArray("coordinates"), moved.get("id").getAsInt());
                if (point != null) {
                    point.addProperty("lat", num(moved, "lat"));
                    point.addProperty("lng", num(moved, "lng"));
                }
            }
        }
        return okCode();
    }

    private Reply assignHorse(Call call, JsonObject hack) {
        String horseId = str(call.json, "horse_id");
        JsonObject horse = horseId == null ? null : horses.get(Integer.valueOf(horseId));
        if (horse == null) {
            return error(404, "Horse not found.");
        }
        hack.getAsJsonArray("horse_ids").add(horse.get("id").getAsInt());
        return ok(horseReply(horse, "yyyy-MM-dd"));
    }

    // ------------------------------------------------------------------ friends

    private Reply friends(int uid) {
        JsonArray requestList = new JsonArray();
        for (JsonObject request : requests.values()) {
            if (request.get("friend_id").getAsInt() == uid) {
                JsonObject row = request.deepCopy();
                row.add("friend", userReply(request.get("user_id").getAsInt()));
                requestList.add(row);
            }
        }
        JsonArray friendList = new JsonArray();
        for (int other : users.keySet()) {
            if (other != uid && friends(uid, other)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", other);
                row.add("friend", userReply(other));
                friendList.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("requests", requestList);
        data.add("friends", friendList);
        return ok(data);
    }

    private JsonObject pending(int a, int b) {
        for (JsonObject request : requests.values()) {
            int from = request.get("user_id").getAsInt(), to = request.get("friend_id").getAsInt();
            if (from == a && to == b || from == b && to == a) {
                return request;
            }
        }
        return null;
    }

    private Reply sendRequest(Call call) {
        int target = (int) num(call.json, "friend_id");
        if (!users.containsKey(target) || target == call.userId) {
            return error(404, "User not found.");
        }
        JsonObject request = pending(call.userId, target);
        if (request == null && !friends(call.userId, target)) {
            request = new JsonObject();
            request.addProperty("id", nextId++);
            request.addProperty("user_id", call.userId);
            request.addProperty("friend_id", target);
            requests.put(request.get("id").getAsInt(), request);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("friend_id", target);
        reply.addProperty("request_id", request == null ? 0 : request.get("id").getAsInt());
        return json(200, reply);
    }

    private Reply answerRequest(Call call, int requestId, boolean accept) {
        JsonObject request = requests.get(requestId);
        if (request == null || request.get("friend_id").getAsInt() != call.userId) {
            return error(404, "Request not found.");
        }
        requests.remove(requestId);
        if (accept) {
            friendships.add(pairKey(request.get("user_id").getAsInt(), call.userId));
        }
        return okCode();
    }

    private Reply findFriends(Call call, String by) {
        String key = by.equals("find") ? "emails" : by.equals("facebook") ? "facebook_ids" : "twitter_ids";
        String field = by.equals("find") ? "email" : by.equals("facebook") ? "facebook_id" : "twitter_id";
        Set<String> wanted = new HashSet<String>();
        for (String value : list(call.json, key)) {
            wanted.add(value.trim().toLowerCase(Locale.ENGLISH));
        }
        JsonArray data = new JsonArray();
        for (JsonObject user : users.values()) {
            String value = str(user, field);
            if (value == null || !wanted.contains(value.toLowerCase(Locale.ENGLISH))) {
                continue;
            }
            int id = user.get("id").getAsInt();
            JsonObject friend = new JsonObject();
            friend.addProperty("id", id);
            friend.addProperty("name", str(user, "name"));
            friend.addProperty("location", str(user.getAsJsonObject("profile"), "location"));
            friend.addProperty("profile_image", str(user.getAsJsonObject("profile"), "profile_image"));
            friend.addProperty("status", friends(call.userId, id) ? "friend"
                    : pending(call.userId, id) != null ? "request" : "none");
            data.add(friend);
        }
        return ok(data);
    }

    // ------------------------------------------------------------------ explore

    private boolean visibleTo(JsonObject hack, int viewer) {
        int owner = hack.get("user_id").getAsInt();
        String visibility = str(hack, "visibility");
        return owner == viewer || "everyone".equals(visibility) || "friends".equals(visibility) && friends(owner, viewer);
    }

    private Reply explore(Call call) {
        double lat = num(call.json, "lat"), lng = num(call.json, "lng");
        JsonArray data = new JsonArray();
        for (JsonObject hack : hacks.values()) {
            JsonObject reply = hackReply(hack);
            boolean moving = reply.has("currentLocation") && hack.get("live").getAsInt() == 1;
            JsonObject at = moving ? reply.getAsJsonObject("currentLocation") : reply;
            double atLat = num(at, moving ? "lat" : "start_lat");
            double atLng = num(at, moving ? "lng" : "start_lng");
            if (visibleTo(hack, call.userId) && haversineKm(lat, lng, atLat, atLng) <= NEAR_KM) {
                data.add(reply);
            }
        }
        return ok(data);
    }

    private Reply exploreFriends(Call call) {
        JsonArray data = new JsonArray();
        for (JsonObject hack : hacks.values()) {
            int owner = hack.get("user_id").getAsInt();
            if (friends(owner, call.userId) && visibleTo(hack, call.userId)) {
                data.add(hackReply(hack));
            }
        }
        if (data.size() == 0) {
            return error(404, "Your friends have no hacks yet.");
        }
        return ok(data);
    }

    private Reply exploreFriendList(Call call) {
        JsonArray data = new JsonArray();
        for (int other : users.keySet()) {
            if (other != call.userId && friends(other, call.userId)) {
                data.add(userReply(other));
            }
        }
        return ok(data);
    }

    private Reply check(int uid) {
        for (JsonObject hack : hacks.values()) {
            if (hack.get("user_id").getAsInt() == uid && hack.get("live").getAsInt() == 1) {
                return ok(hackReply(hack));
            }
        }
        return error(404, "No live hack.");
    }

    // ------------------------------------------------------------------ storage

    private Reply storage(Call call, String key) {
        if (call.method.equals("PUT") || call.method.equals("POST")) {
            // An empty body is refused here, while S3 stores zero-byte objects. A stored upload is
            // answered with a JSON code body rather than S3's empty body.
            if (call.body.length == 0) {
                return error(422, "The file is empty.");
            }
            storage.put(key, call.body);
            return okCode();
        }
        byte[] bytes = storage.get(key);
        if (bytes == null) {
            return error(404, "Not found.");
        }
        // The type comes from the key's ending (.png, or else JPEG), while S3 answers with the
        // Content-Type stored at upload.
        return new Reply(200, null, key.endsWith(".png") ? "image/png" : "image/jpeg", bytes, null);
    }

    // ------------------------------------------------------------------ the Twitter service

    private static Map<String, String> oauthHeader(String authorization) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        if (authorization != null && authorization.startsWith("OAuth ")) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization);
            while (m.find()) {
                values.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
            }
        }
        return values;
    }

    private Reply twitter(Call call, String path) throws Exception {
        JsonObject account = content.getAsJsonObject("twitter");
        String userId = account.get("user_id").getAsString();
        String screenName = account.get("screen_name").getAsString();
        // The OAuth header is only read for its values. No signature, nonce or consumer key is
        // checked, while Twitter refuses a request whose signature does not verify.
        Map<String, String> oauth = oauthHeader(call.authorization);
        oauth.putAll(call.form);
        switch (path) {
            case "oauth/request_token": {
                String token = "rt" + UUID.randomUUID().toString().replace("-", "");
                String callback = oauth.get("oauth_callback");
                twitterCallbacks.put(token, callback == null ? "oob" : callback);
                return text(200, "oauth_token=" + token + "&oauth_token_secret=rs" + token.hashCode()
                        + "&oauth_callback_confirmed=true");
            }
            case "oauth/authorize":
            case "oauth/authenticate": {
                String token = call.query.get("oauth_token");
                String callback = twitterCallbacks.get(token);
                if (callback == null) {
                    return text(401, "Invalid request token.");
                }
                // the stand-in account approves at once
                return new Reply(302, "", "text/plain", null,
                        callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=v" + token.hashCode());
            }
            case "oauth/access_token": {
                String token = oauth.get("oauth_token");
                // Any verifier is taken here, while Twitter refuses one that does not match the
                // verifier it issued for this request token. Removing the token means it can be
                // exchanged only once.
                if (token == null || twitterCallbacks.remove(token) == null || oauth.get("oauth_verifier") == null) {
                    return text(401, "Invalid request token.");
                }
                return text(200, "oauth_token=" + userId + "-at" + UUID.randomUUID().toString().replace("-", "")
                        + "&oauth_token_secret=as" + token.hashCode() + "&user_id=" + userId + "&screen_name=" + screenName);
            }
            case "1.1/followers/ids.json": {
                JsonObject reply = new JsonObject();
                reply.add("ids", account.getAsJsonArray("followers"));
                // All followers come in one page with cursor 0, which marks the last page, so a
                // client never asks again. Twitter splits longer lists into pages of up to 5000
                // ids.
                reply.addProperty("next_cursor", 0);
                reply.addProperty("next_cursor_str", "0");
                reply.addProperty("previous_cursor", 0);
                reply.addProperty("previous_cursor_str", "0");
                return json(200, reply);
            }
            case "1.1/statuses/update.json": {
                String status = call.form.get("status");
                if (empty(status)) {
                    return json(403, JsonParser.parseString("{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}"));
                }
                // Repeats and overlong texts are stored as well, while Twitter refuses a duplicate
                // of a recent tweet and a text over its length limit. Ids here just count up from
                // 1 in the order tweets are stored.
                tweets.add(status);
                String created = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
                JsonObject user = new JsonObject();
                user.addProperty("id", Long.parseLong(userId));
                user.addProperty("id_str", userId);
                user.addProperty("name", screenName);
                user.addProperty("screen_name", screenName);
                user.addProperty("created_at", created);
                JsonObject reply = new JsonObject();
                reply.addProperty("id", tweets.size());
                reply.addProperty("id_str", String.valueOf(tweets.size()));
                reply.addProperty("text", status);
                reply.addProperty("created_at", created);
                reply.add("user", user);
                return json(200, reply);
            }
        }
        return json(404, JsonParser.parseString("{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}"));
    }
}
