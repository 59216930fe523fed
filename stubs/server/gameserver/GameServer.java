/*
 * Stand-in for the game server, which can't be had. It answers the app's API on 127.0.0.1 with the
 * {"IsSuccess","Data","Error"} envelope, keeps all state in memory and computes every answer from
 * that state and the request. Start it alone with main(), or in-process with new GameServer().start(port).
 */
package gameserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

    public static final int DEFAULT_PORT = 8089;

    /** Upper camel case names, dates as "\/Date(ms)\/" (see toJson), nulls left out. */
    static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive("/Date(" + d.getTime() + ")/"))
            .create();
    private static final Pattern DATE = Pattern.compile("\"/Date\\((\\d+)\\)/\"");

    /** A request's answer is an error envelope: HTTP status, Error.Code, message and optional Data. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http;
        final int code;
        final Object data;

        ApiError(int http, int code, String message) {
            this(http, code, message, null);
        }

        ApiError(int http, int code, String message, Object data) {
            super(message);
            this.http = http;
            this.code = code;
            this.data = data;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    /** One request as the handlers see it. */
    static class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final String body;
        final byte[] raw;
        Matcher match;
        /** Status of a successful answer; a handler may set 202. */
        int status = 200;
        private JsonObject json;

        Req(String method, String path, Map<String, String> query, String body, byte[] raw) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.raw = raw;
        }

        String p(int group) {
            return match.group(group);
        }

        long pLong(int group) {
            try {
                return Long.parseLong(match.group(group));
            } catch (NumberFormatException e) {
                throw new ApiError(400, 400, "Bad id " + match.group(group));
            }
        }

        String q(String key) {
            return query.get(key.toLowerCase());
        }

        /** The JSON body as an object; an empty or non-object body reads as {}. */
        JsonObject json() {
            if (json == null) {
                json = new JsonObject();
                if (body != null && !body.trim().isEmpty()) {
                    try {
                        JsonElement e = JsonParser.parseString(body);
                        if (e.isJsonObject()) {
                            json = e.getAsJsonObject();
                        }
                    } catch (RuntimeException ignored) {
                        // not JSON (e.g. multipart): left as {}
                    }
                }
            }
            return json;
        }

        /** A body field looked up without regard to case; null when absent or JSON null. */
        JsonElement f(String key) {
            for (Map.Entry<String, JsonElement> e : json().entrySet()) {
                if (e.getKey().equalsIgnoreCase(key)) {
                    return e.getValue().isJsonNull() ? null : e.getValue();
                }
            }
            return null;
        }

        String fStr(String key) {
            JsonElement e = f(key);
            return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        long fLong(String key, long def) {
            try {
                JsonElement e = f(key);
                return e == null ? def : e.getAsLong();
            } catch (RuntimeException ex) {
                return def;
            }
        }

        boolean fBool(String key) {
            JsonElement e = f(key);
            try {
                return e != null && e.getAsBoolean();
            } catch (RuntimeException ex) {
                return false;
            }
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    final State state = new State();
    private final List<Route> routes = new ArrayList<>();
    final UserHandlers users;
    final GameHandlers games;
    final StoreHandlers store;
    final EventHandlers events;
    private HttpServer http;
    /** The same port on the test and staging base URLs' loopback addresses. */
    private final List<HttpServer> others = new ArrayList<>();
    private ExecutorService executor;
    private int port;
    /** The analytics collector's stand-in, beside this server. */
    public final Collector collector = new Collector();
    /** Every request taken, as "METHOD /path" (batched ones too), in order. */
    private final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
    /** While set, every request is answered HTTP 569 and /maintenance/{game} says "Down" with this message. */
    private volatile String maintenance;

    public GameServer() {
        users = new UserHandlers(this, state);
        games = new GameHandlers(this, state);
        store = new StoreHandlers(this, state);
        events = new EventHandlers(this, state);
        users.register();
        games.register();
        store.register();
        events.register();
        // Knobs for a start from the command line: -Dgameserver.minimumVersion=V, -Dgameserver.maintenance=MESSAGE
        users.minimumVersion = System.getProperty("gameserver.minimumVersion");
        maintenance = System.getProperty("gameserver.maintenance");
        // -Dgameserver.facebookFriends=NAME,NAME: Facebook friends who don't play yet (addFacebookFriend)
        for (String friend : System.getProperty("gameserver.facebookFriends", "").split(",")) {
            if (!friend.trim().isEmpty()) {
                addFacebookFriend(friend.trim());
            }
        }
        // -Dgameserver.ftueLessons=TRIGGER,...: a first-time lesson for each screen trigger named (addFtueLesson)
        for (String trigger : System.getProperty("gameserver.ftueLessons", "").split(",")) {
            if (!trigger.trim().isEmpty()) {
                addFtueLesson(trigger.trim());
            }
        }
        // -Dgameserver.players=NAME,...: players who signed up on other devices; -Dgameserver.randomSearchers=NAME,...:
        // players who asked for a random opponent and wait for one
        for (String name : System.getProperty("gameserver.players", "").split(",")) {
            if (!name.trim().isEmpty()) {
                addUser(name.trim(), null, null);
            }
        }
        for (String name : System.getProperty("gameserver.randomSearchers", "").split(",")) {
            if (!name.trim().isEmpty()) {
                synchronized (state) {
                    state.newGame(state.users.get(addUser(name.trim(), null, null)), null, 1).kind = "random";
                }
            }
        }
    }


    /** Registers a route; the path pattern is matched whole and without regard to case. */
    void on(String method, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex, Pattern.CASE_INSENSITIVE), handler));
    }

    public synchronized GameServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        executor = Executors.newFixedThreadPool(10);
        http.setExecutor(executor);
        http.start();
        this.port = http.getAddress().getPort();
        // the app's three base URLs (config.xml) tell production, test and staging apart by loopback address
        for (String host : new String[] {"127.0.0.2", "127.0.0.3"}) {
            try {
                HttpServer other = HttpServer.create(new InetSocketAddress(host, this.port), 0);
                other.createContext("/", this::serve);
                other.setExecutor(executor);
                other.start();
                others.add(other);
            } catch (IOException e) {
                stop();
                throw e;
            }
        }
        try {
            collector.start();
        } catch (IOException e) {
            stop();
            throw e;
        }
        State.baseUrl = getBaseUrl();
        System.out.println("gameserver: listening on http://127.0.0.1:" + this.port + " (and 127.0.0.2, 127.0.0.3)");
        return this;
    }

    public GameServer start() throws IOException {
        return start(configuredPort());
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            for (HttpServer other : others) {
                other.stop(0);
            }
            others.clear();
            collector.stop();
            executor.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return port;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The requests taken so far, as "METHOD /path". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Clients older than {@code version} must update (GET /v4/clientupdate); null: none must. */
    public void setMinimumVersion(String version) {
        users.minimumVersion = version;
    }

    /** Signs a player up with a name, email and password (as if from another device); returns the user id. */
    public long addUser(String name, String email, String password) {
        synchronized (state) {
            State.User u = state.newUser(name, false);
            u.email = email;
            u.password = password;
            return u.userId;
        }
    }

    /**
     * A Facebook friend of the players who hasn't signed in to the game yet: Facebook players see them among
     * the friends they can invite until they sign in with Facebook. Returns their Facebook id.
     */
    public String addFacebookFriend(String name) {
        synchronized (state) {
            State.User u = state.newUser(name, false);
            u.facebookUid = String.valueOf(2000000000L + u.userId);
            return u.facebookUid;
        }
    }

    /** Serves a plain first-time lesson for the screen the ScreenTrigger key names (MainMenu, PvPGameboard, Stats...). */
    public void addFtueLesson(String trigger) {
        synchronized (state) {
            users.ftueLessons.add(UserHandlers.ftueLesson(trigger, users.ftueLessons.size()));
        }
    }

    /** Answers {@code bytes} of the given type, or 404 with no body where there are none. */
    private static void sendOr404(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (bytes != null) {
                os.write(bytes);
            }
        }
    }

    /** Puts the server into maintenance with {@code message}, or takes it out with null. */
    public void setMaintenance(String message) {
        maintenance = message;
    }

    /** The port of the app's WITH_BUDDIES_PROD_BASE string, or 8089 when it can't be read. */
    public static int configuredPort() {
        String port = configured(Pattern.compile("name=\"WITH_BUDDIES_PROD_BASE\"[^>]*>\\s*https?://[^:<]+:(\\d+)"));
        return port != null ? Integer.parseInt(port) : DEFAULT_PORT;
    }

    /** The first group of the first match of {@code p} in the app's src/main/res/values files, or null. */
    static String configured(Pattern p) {
        File[] files = new File("src/main/res/values").listFiles((d, n) -> n.endsWith(".xml"));
        if (files != null) {
            for (File f : files) {
                try {
                    Matcher m = p.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                    if (m.find()) {
                        return m.group(1);
                    }
                } catch (IOException ignored) {
                    // next file
                }
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        new GameServer().start(args.length > 0 ? Integer.parseInt(args[0]) : configuredPort());
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            raw = out.toByteArray();
        }
        String uri = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        Matcher picture = Pattern.compile("/pictures/(\\d+)/\\w+\\.jpg").matcher(uri);
        if (picture.matches()) {
            // A user's uploaded picture, as the picture URLs of the user answers point to it.
            State.User u = state.users.get(Long.parseLong(picture.group(1)));
            byte[] jpeg = u == null ? null : u.picture;
            sendOr404(ex, "image/jpeg", jpeg);
            return;
        }
        Matcher facebookPicture = Pattern.compile("/graph/(\\d+)/picture").matcher(uri);
        if (facebookPicture.matches()) {
            // A Facebook account's profile picture (?width=N, square): one colour, made from the account's id.
            Matcher width = Pattern.compile("width=(\\d+)").matcher(query == null ? "" : query);
            int side = width.find() ? Math.min(Integer.parseInt(width.group(1)), 1024) : 50;
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(side, side, java.awt.image.BufferedImage.TYPE_INT_RGB);
            int rgb = java.awt.Color.HSBtoRGB(Long.parseLong(facebookPicture.group(1)) % 360 / 360f, 0.6f, 0.8f);
            int[] pixels = new int[side * side];
            java.util.Arrays.fill(pixels, rgb);
            image.setRGB(0, 0, side, side, pixels, 0, side);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream os = ex.getResponseBody()) {
                png.writeTo(os);
            }
            return;
        }
        Matcher skin = Pattern.compile("/skins/([^/]+)/(\\w+)\\.png").matcher(uri);
        if (skin.matches()) {
            // An image of a tower skin, as the skin's image paths point to it.
            byte[] png = EventHandlers.skinImage(skin.group(1), skin.group(2));
            sendOr404(ex, "image/png", png);
            return;
        }
        Matcher pack = Pattern.compile("/content/(\\w+)/([^/]+)\\.zip").matcher(uri);
        if (pack.matches()) {
            // A downloadable content package, as the content list's URLs point to it.
            byte[] zip;
            synchronized (state) {
                zip = events.contentZip(pack.group(1), pack.group(2));
            }
            sendOr404(ex, "application/zip", zip);
            return;
        }
        String[] answer = dispatch(ex.getRequestMethod(), uri, query, new String(raw, StandardCharsets.UTF_8), raw);
        byte[] bytes = answer[1].getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Runs one request and returns {status, body}. Used by HTTP and by /batch. */
    String[] dispatch(String method, String path, String query, String body, byte[] raw) {
        Map<String, String> q = parseQuery(query);
        String clean = path.replaceAll("/{2,}", "/");
        if (clean.length() > 1 && clean.endsWith("/")) {
            clean = clean.substring(0, clean.length() - 1);
        }
        Req r = new Req(method.toUpperCase(), clean, q, body, raw);
        requests.add(r.method + " " + clean);
        if (clean.toLowerCase().startsWith("/maintenance/")) {
            // The maintenance status is plain JSON, not an envelope.
            JsonObject m = new JsonObject();
            m.addProperty("Status", maintenance != null ? "Down" : "Up");
            JsonArray platforms = new JsonArray();
            platforms.add("Android");
            m.add("Platforms", platforms);
            m.addProperty("Message", maintenance);
            m.addProperty("UpDate", "/Date(" + (ServerClock.now() + 3600000L) + ")/");
            return new String[]{"200", toJson(m)};
        }
        if (clean.toLowerCase().startsWith("/v1/segments/") && r.method.equals("GET")) {
            // The help desk's segments (R.string.segments_url) are a bare JSON array, not an envelope.
            if (Boolean.getBoolean("gameserver.log")) {
                System.out.println("gameserver: " + r.method + " " + path + " -> 200");
            }
            synchronized (state) {
                return new String[]{"200", users.segments(clean.substring("/v1/segments/".length()))};
            }
        }
        int status;
        JsonObject env = new JsonObject();
        try {
            if (maintenance != null) {
                throw new ApiError(569, 569, maintenance);
            }
            if (clean.equalsIgnoreCase("/batch") && r.method.equals("POST")) {
                return new String[]{"200", batch(r)};
            }
            Route route = null;
            boolean pathKnown = false;
            for (Route rt : routes) {
                Matcher m = rt.pattern.matcher(clean);
                if (m.matches()) {
                    pathKnown = true;
                    if (rt.method.equals(r.method)) {
                        route = rt;
                        r.match = m;
                        break;
                    }
                }
            }
            if (route == null) {
                System.out.println("gameserver: no route for " + r.method + " " + path);
                throw pathKnown ? new ApiError(405, 405, "Method not allowed") : new ApiError(404, 404, "Unknown endpoint " + path);
            }
            Object data;
            synchronized (state) {
                data = route.handler.handle(r);
            }
            status = r.status;
            env.addProperty("IsSuccess", true);
            env.add("Data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
            env.add("Error", JsonNull.INSTANCE);
        } catch (ApiError e) {
            status = e.http;
            env.addProperty("IsSuccess", false);
            env.add("Data", e.data == null ? JsonNull.INSTANCE : GSON.toJsonTree(e.data));
            JsonObject err = new JsonObject();
            err.addProperty("Code", e.code);
            err.addProperty("Message", e.getMessage());
            err.addProperty("HttpCode", e.http);
            env.add("Error", err);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            env.addProperty("IsSuccess", false);
            env.add("Data", JsonNull.INSTANCE);
            JsonObject err = new JsonObject();
            err.addProperty("Code", 500);
            err.addProperty("Message", String.valueOf(e));
            err.addProperty("HttpCode", 500);
            env.add("Error", err);
        }
        if (Boolean.getBoolean("gameserver.log")) {
            System.out.println("gameserver: " + r.method + " " + path + " -> " + status);
        }
        return new String[]{String.valueOf(status), toJson(env)};
    }

    /** Gson's text with dates written the way the app's server writes them: "\/Date(ms)\/". */
    static String toJson(JsonElement e) {
        return DATE.matcher(GSON.toJson(e)).replaceAll("\"\\\\/Date($1)\\\\/\"");
    }

    /**
     * POST /batch: runs each inner request (after the one it depends on) with the batch's query
     * string, and answers {"Responses":{id:{HttpStatusCode,Content}},"LogMessages":[]}.
     */
    private String batch(Req r) {
        JsonObject requests = r.f("Requests") != null && r.f("Requests").isJsonObject() ? r.f("Requests").getAsJsonObject() : new JsonObject();
        String shared = r.fStr("QueryString");
        JsonObject responses = new JsonObject();
        Set<String> done = new HashSet<>();
        List<String> order = new ArrayList<>();
        while (order.size() < requests.size()) {
            int before = order.size();
            for (Map.Entry<String, JsonElement> e : requests.entrySet()) {
                if (done.contains(e.getKey())) {
                    continue;
                }
                JsonElement dep = e.getValue().getAsJsonObject().get("DependsOn");
                String depId = dep == null || dep.isJsonNull() ? null : dep.getAsString();
                if (depId == null || done.contains(depId) || !requests.has(depId)) {
                    done.add(e.getKey());
                    order.add(e.getKey());
                }
            }
            if (order.size() == before) { // a dependency cycle: run the rest in order
                for (String k : requests.keySet()) {
                    if (done.add(k)) {
                        order.add(k);
                    }
                }
            }
        }
        for (String id : order) {
            JsonObject el = requests.get(id).getAsJsonObject();
            String method = el.has("Method") ? el.get("Method").getAsString() : "GET";
            String url = el.has("Url") && !el.get("Url").isJsonNull() ? el.get("Url").getAsString() : "/";
            String data = el.has("Data") && !el.get("Data").isJsonNull() ? el.get("Data").getAsString() : "";
            int qi = url.indexOf('?');
            String path = qi < 0 ? url : url.substring(0, qi);
            String query = qi < 0 ? "" : url.substring(qi + 1);
            if (shared != null) {
                query = shared + "&" + query;
            }
            if (r.query.containsKey("sessiontoken") && !parseQuery(query).containsKey("sessiontoken")) {
                query = query + "&SessionToken=" + r.q("SessionToken");
            }
            String[] answer = dispatch(method, path, query, data, data.getBytes(StandardCharsets.UTF_8));
            JsonObject resp = new JsonObject();
            resp.addProperty("HttpStatusCode", Integer.parseInt(answer[0]));
            resp.addProperty("Content", answer[1]);
            responses.add(id, resp);
        }
        JsonObject out = new JsonObject();
        out.add("Responses", responses);
        out.add("LogMessages", new JsonArray());
        return out.toString();
    }

    /**
     * Lenient query parsing: "&&", a trailing "&", keys without "=" and raw (unencoded) values are
     * all accepted; only %XX escapes are decoded. Keys are kept lower case; the last value wins.
     */
    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new TreeMap<>();
        if (query == null) {
            return map;
        }
        for (String part : query.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            map.put(decode(k).toLowerCase(), decode(v));
        }
        return map;
    }

    private static String decode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /** Small helper for ad-hoc DTOs: o("Key", value, "Key2", value2...) keeps the order given. */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }
}
