/*
 * Stand-in server for tests and local starts. It replaces three backends the app
 * normally talks to, working on seed data from stubs/seed/:
 *   - the Unsplash API (/unsplash/topics, /unsplash/topics/{id}/photos, /unsplash/photos),
 *   - the XServer backend (/xserver/query, /object, /pointer, /upload, /uploads/{name}),
 *   - the Firebase Realtime Database REST reads (/firebase/<path>.json) and the
 *     Remote Config fetch (/firebase/v1/projects/<p>/namespaces/firebase:fetch),
 * plus the placeholder media under /images/ and /videos/.
 * It binds to 127.0.0.1 only. Every start works on a fresh in-memory copy of the seed;
 * the token {base} in seed JSON is replaced by url().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves each backend from in-memory seed data with only part of the real behaviour. The Unsplash
 * routes read the key only from the query string and return a single page. The Realtime Database
 * reads ignore query parameters. The Remote Config fetch gives the same answer whatever the
 * request holds.
 */
public final class StubServer {
    public static final String ACCESS_KEY = "stub-unsplash-access-key";

    private static final File SEED = new File("stubs/seed");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern TOPIC_PHOTOS = Pattern.compile("^/unsplash/topics/([^/]+)/photos/?$");
    private static final Pattern RC_FETCH = Pattern.compile("^/firebase/v1/projects/[^/]+/namespaces/firebase:fetch$");
    private static final Pattern INTEGER = Pattern.compile("^-?\\d{1,18}$");

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final JsonObject unsplash;
    private final JsonElement firebase;
    private final JsonObject remoteConfig;
    private final JsonObject tables;                 // guarded by this
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();

    private StubServer() throws IOException {
        if (!SEED.isDirectory()) {
            throw new IOException("Seed folder not found: " + SEED.getAbsolutePath());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        unsplash = loadJson("unsplash.json").getAsJsonObject();
        firebase = loadJson("firebase.json");
        remoteConfig = loadJson("remoteconfig.json").getAsJsonObject();
        tables = loadJson("xserver.json").getAsJsonObject();

        server.createContext("/unsplash", ex -> handle(ex, this::unsplash));
        server.createContext("/images/", ex -> handle(ex, e -> serveFile(e, "images", "image/png")));
        server.createContext("/videos/", ex -> handle(ex, e -> serveFile(e, "videos", "video/mp4")));
        server.createContext("/firebase", ex -> handle(ex, this::firebase));
        server.createContext("/xserver/", ex -> handle(ex, this::xserver));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
    }

    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.server.start();
        return s;
    }

    public String url() { return base; }
    public String unsplashUrl() { return base + "/unsplash"; }
    public String xserverUrl() { return base + "/xserver/"; }
    public String firebaseUrl() { return base + "/firebase"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- Unsplash

    private void unsplash(HttpExchange ex) throws IOException {
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        // Only the client_id query parameter is checked. The real Unsplash API also accepts the
        // key in an Authorization: Client-ID header, but a request that authenticates that way
        // gets a 401 here.
        if (!ACCESS_KEY.equals(q.get("client_id"))) {
            unsplashError(ex, 401, "OAuth error: The access token is invalid");
            return;
        }
        String path = ex.getRequestURI().getPath();
        JsonArray topics = unsplash.getAsJsonArray("topics");
        Matcher m = TOPIC_PHOTOS.matcher(path);
        if (path.equals("/unsplash/topics") || path.equals("/unsplash/topics/")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement t : topics) list.add(publicTopic(t.getAsJsonObject()));
            // Only order_by=latest changes the order. Other values the real topics endpoint
            // supports, such as oldest or position, leave the topics in seed order.
            if ("latest".equals(q.get("order_by"))) {
                // ISO-8601 UTC timestamps sort correctly as strings
                list.sort(Comparator.comparing((JsonObject t) -> t.get("published_at").getAsString()).reversed());
            }
            sendJson(ex, 200, page(list, q), "application/json");
        } else if (m.matches()) {
            JsonObject topic = null;
            for (JsonElement t : topics) {
                JsonObject o = t.getAsJsonObject();
                if (m.group(1).equals(o.get("id").getAsString()) || m.group(1).equals(o.get("slug").getAsString())) {
                    topic = o;
                }
            }
            if (topic == null) {
                unsplashError(ex, 404, "Couldn't find Topic");
                return;
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement id : topic.getAsJsonArray("photo_ids")) {
                JsonObject p = photo(id.getAsString());
                if (p != null) list.add(p);
            }
            // The topic photo list is returned in seed photo_ids order. Query options that the
            // real endpoint uses to sort or filter photos, such as order_by or orientation, are
            // not read.
            sendJson(ex, 200, page(list, q), "application/json");
        } else if (path.equals("/unsplash/photos") || path.equals("/unsplash/photos/")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement p : unsplash.getAsJsonArray("photos")) list.add(p.getAsJsonObject());
            // The whole seed photo list is paged in seed order, and order_by is ignored here,
            // unlike the real photos endpoint, which can sort by latest, oldest or popular.
            sendJson(ex, 200, page(list, q), "application/json");
        } else {
            unsplashError(ex, 404, "Not found");
        }
    }

    /** The topic as the API shows it: without the seed's internal photo list. */
    private static JsonObject publicTopic(JsonObject topic) {
        JsonObject copy = topic.deepCopy();
        copy.remove("photo_ids");
        return copy;
    }

    private JsonObject photo(String id) {
        for (JsonElement p : unsplash.getAsJsonArray("photos")) {
            if (id.equals(p.getAsJsonObject().get("id").getAsString())) return p.getAsJsonObject();
        }
        return null;
    }

    /** The first per_page items (default 10, at most 30). */
    private static JsonArray page(List<JsonObject> items, Map<String, String> q) {
        // The page parameter is never read, so every request gets the first items. The real API
        // lets a client step through later pages with page.
        int perPage = Math.max(1, Math.min(30, intParam(q.get("per_page"), 10)));
        JsonArray out = new JsonArray();
        for (int i = 0; i < items.size() && i < perPage; i++) out.add(items.get(i));
        return out;
    }

    private static int intParam(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void unsplashError(HttpExchange ex, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(message);
        body.add("errors", errors);
        sendJson(ex, code, body, "application/json");
    }

    // ---------------------------------------------------------------- Firebase

    private void firebase(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if ("POST".equals(method) && RC_FETCH.matcher(path).matches()) {
            readBody(ex); // the client's fetch request; the answer does not depend on it
            JsonObject body = new JsonObject();
            body.add("entries", remoteConfig.deepCopy());
            // The state is always UPDATE and entries is the whole seed. The real fetch can also
            // answer with other states, such as NO_CHANGE, depending on what the client already
            // holds.
            body.addProperty("state", "UPDATE");
            sendJson(ex, 200, body, "application/json; charset=utf-8");
        } else if ("GET".equals(method) && path.startsWith("/firebase/") && path.endsWith(".json")) {
            JsonElement node = firebase;
            // Query parameters such as shallow, orderBy or auth are ignored, and the full node is
            // returned, where the real REST API would filter or limit it.
            String inner = path.substring("/firebase/".length(), path.length() - ".json".length());
            for (String key : inner.split("/")) {
                if (key.isEmpty()) continue;
                // Only JSON objects are walked, so a path that steps into a seed array gives null.
                // Real Realtime Database data is stored as keyed children, so a path like
                // /list/0.json reaches the element there.
                node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
            }
            sendJson(ex, 200, node == null ? JsonNull.INSTANCE : node, "application/json; charset=utf-8");
        } else {
            sendText(ex, 404, "Not found");
        }
    }

    // ---------------------------------------------------------------- XServer

    private void xserver(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if ("GET".equals(method) && path.startsWith("/xserver/uploads/")) {
            String name = path.substring("/xserver/uploads/".length());
            byte[] data = uploads.get(name);
            if (data == null) {
                sendText(ex, 404, "File not found");
            } else {
                send(ex, 200, data, contentType(name));
            }
            return;
        }
        if (path.equals("/xserver/upload")) {
            upload(ex);
            return;
        }
        Map<String, String> form = parseForm(new String(readBody(ex), StandardCharsets.UTF_8));
        String tableName = form.get("tableName");
        synchronized (this) {
            JsonArray table = tableName == null ? null : tables.getAsJsonArray(tableName);
            switch (path) {
                case "/xserver/query":
                    if (table == null) sendText(ex, 404, "Table not found");
                    else sendJson(ex, 200, query(table, form.get("orderBy"), "ascending".equals(form.get("order"))),
                            "application/json; charset=utf-8");
                    break;
                case "/xserver/object":
                    if (table == null) {
                        sendText(ex, 404, "Table not found");
                    } else {
                        JsonObject saved = save(table, form);
                        if (saved == null) sendText(ex, 404, "Object not found");
                        else sendJson(ex, 200, saved, "application/json; charset=utf-8");
                    }
                    break;
                case "/xserver/pointer":
                    JsonObject row = table == null ? null : find(table, form.get("ID_id"));
                    if (table == null) sendText(ex, 404, "Table not found");
                    else if (row == null) sendText(ex, 404, "Object not found");
                    else sendJson(ex, 200, row, "application/json; charset=utf-8");
                    break;
                default:
                    sendText(ex, 404, "Not found");
            }
        }
    }

    /** All rows of the table, sorted by the column (numbers numerically, else as strings). */
    private static JsonArray query(JsonArray table, String orderBy, boolean ascending) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table) rows.add(e.getAsJsonObject());
        if (orderBy != null && !orderBy.isEmpty()) {
            Comparator<JsonObject> byColumn = (a, b) -> compareValues(a.get(orderBy), b.get(orderBy));
            rows.sort(ascending ? byColumn : byColumn.reversed());
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) out.add(r.deepCopy());
        return out;
    }

    private static int compareValues(JsonElement a, JsonElement b) {
        if (isNumber(a) && isNumber(b)) {
            return a.getAsBigDecimal().compareTo(b.getAsBigDecimal());
        }
        return asText(a).compareTo(asText(b));
    }

    private static boolean isNumber(JsonElement e) {
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber();
    }

    private static String asText(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Inserts (no ID_id) or updates (with ID_id) a row; null when the row to update is missing. */
    private JsonObject save(JsonArray table, Map<String, String> form) {
        long now = System.currentTimeMillis();
        String id = form.get("ID_id");
        JsonObject row;
        if (id == null || id.isEmpty()) {
            row = new JsonObject();
            row.addProperty("ID_id", newId());
            row.addProperty("createdAt", now);
            table.add(row);
        } else {
            row = find(table, id);
            if (row == null) return null;
        }
        for (Map.Entry<String, String> f : form.entrySet()) {
            String key = f.getKey();
            if (key.equals("tableName") || key.equals("ID_id") || key.equals("createdAt") || key.equals("updatedAt")) {
                continue;
            }
            row.add(key, fieldValue(f.getValue()));
        }
        row.addProperty("updatedAt", now);
        return row.deepCopy();
    }

    /** "[...]" becomes a JSON array, a plain integer a number, anything else a string. */
    private static JsonElement fieldValue(String value) {
        if (value.trim().startsWith("[")) {
            try {
                JsonElement parsed = JsonParser.parseString(value);
                if (parsed.isJsonArray()) return parsed;
            } catch (RuntimeException ignored) {
                // not valid JSON: keep it as text
            }
        }
        if (INTEGER.matcher(value).matches()) return new JsonPrimitive(Long.parseLong(value));
        return new JsonPrimitive(value);
    }

    private static JsonObject find(JsonArray table, String id) {
        if (id == null) return null;
        for (JsonElement e : table) {
            JsonElement rowId = e.getAsJsonObject().get("ID_id");
            if (rowId != null && id.equals(rowId.getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private void upload(HttpExchange ex) throws IOException {
        String fileName = parseForm(ex.getRequestURI().getRawQuery()).get("fileName");
        if (fileName == null || fileName.isEmpty()) {
            sendText(ex, 400, "Missing fileName");
            return;
        }
        String safe = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String unique = newId() + "_" + safe;
        uploads.put(unique, readBody(ex));
        sendText(ex, 200, base + "/xserver/uploads/" + unique);
    }

    private String newId() {
        return Long.toString(System.currentTimeMillis(), 36) + Long.toString(ids.incrementAndGet(), 36);
    }

    // ---------------------------------------------------------------- media files

    private static void serveFile(HttpExchange ex, String folder, String type) throws IOException {
        String prefix = "/" + folder + "/";
        String name = ex.getRequestURI().getPath().substring(prefix.length());
        File file = new File(new File(SEED, folder), name);
        if (!"GET".equals(ex.getRequestMethod()) || name.isEmpty() || name.contains("/") || name.contains("..")
                || !file.isFile()) {
            sendText(ex, 404, "Not found");
            return;
        }
        send(ex, 200, Files.readAllBytes(file.toPath()), type);
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- plumbing

    private interface Handler {
        void handle(HttpExchange ex) throws IOException;
    }

    private static void handle(HttpExchange ex, Handler h) {
        try {
            h.handle(ex);
        } catch (Exception e) {
            try {
                sendText(ex, 500, "Server error: " + e);
            } catch (IOException ignored) {
                // headers already sent or client gone
            }
        } finally {
            ex.close();
        }
    }

    private JsonElement loadJson(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(SEED, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", base));
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                out.put(key, value);
            }
        }
        return out;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement body, String type) throws IOException {
        send(ex, code, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), type);
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
