// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (old fetch/activateFetched API): fetches over HTTP, activates, reads strings.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseRemoteConfig {
    /** The instance of the default FirebaseApp; a re-initialised app gets a fresh, empty one. */
    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final String appInstanceId = UUID.randomUUID().toString();
    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> active = Collections.emptyMap();
    private Map<String, String> fetched; // null when nothing new waits for activation
    private long lastSuccessfulFetchMillis = -1;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        synchronized (FirebaseRemoteConfig.class) {
            if (instance == null || instance.app != app) {
                instance = new FirebaseRemoteConfig(app);
            }
            return instance;
        }
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.configSettings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /**
     * Fetches the config on a background thread. Within cacheExpirationSeconds of the last
     * successful fetch the task succeeds at once without the network.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (this) {
            if (lastSuccessfulFetchMillis >= 0
                    && System.currentTimeMillis() - lastSuccessfulFetchMillis < cacheExpirationSeconds * 1000L) {
                source.setResult(null);
                return source.getTask();
            }
        }
        Thread fetcher = new Thread(() -> {
            try {
                JsonObject answer = post();
                storeAnswer(answer);
                source.setResult(null);
            } catch (Exception e) {
                source.setException(e);
            }
        }, "remote-config-fetch");
        fetcher.setDaemon(true);
        fetcher.start();
        return source.getTask();
    }

    /** Makes the last fetched values active; false when nothing new was fetched. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    /** The active value for the key, "" when it has none. */
    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    private synchronized void storeAnswer(JsonObject answer) {
        String state = answer.has("state") && answer.get("state").isJsonPrimitive()
                ? answer.get("state").getAsString() : "";
        if (answer.has("entries") && answer.get("entries").isJsonObject()) {
            Map<String, String> entries = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : answer.getAsJsonObject("entries").entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonNull()) {
                    continue;
                }
                entries.put(entry.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            fetched = entries;
        } else if (!"NO_CHANGE".equals(state)) {
            // NO_TEMPLATE / EMPTY_CONFIG: the server holds no values.
            fetched = new HashMap<>();
        }
        lastSuccessfulFetchMillis = System.currentTimeMillis();
    }

    private JsonObject post() throws IOException {
        FirebaseOptions options = app.getOptions();
        String base = options.getDatabaseUrl();
        if (base == null || base.isEmpty()) {
            throw new IOException("FirebaseOptions has no database URL");
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String url = base + "/v1/projects/" + options.getProjectId() + "/namespaces/firebase:fetch";

        JsonObject request = new JsonObject();
        request.addProperty("appInstanceId", appInstanceId);
        request.addProperty("appId", options.getApplicationId());
        request.addProperty("packageName", app.getApplicationContext().getPackageName());
        byte[] body = request.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (options.getApiKey() != null) {
                connection.setRequestProperty("X-Goog-Api-Key", options.getApiKey());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("Remote Config fetch failed: HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                JsonElement parsed = JsonParser.parseString(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
                if (!parsed.isJsonObject()) {
                    throw new IOException("Remote Config fetch answer is not a JSON object");
                }
                return parsed.getAsJsonObject();
            }
        } finally {
            connection.disconnect();
        }
    }
}
