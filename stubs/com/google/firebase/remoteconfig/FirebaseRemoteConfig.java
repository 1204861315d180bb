// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (the old fetch/activateFetched API): fetches the values over HTTP from <databaseUrl>/v1/projects/<projectId>/namespaces/firebase:fetch, activates them, reads strings.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    /** The instance of the default FirebaseApp; a re-initialised app gets a fresh, empty one. */
    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched; // null when nothing new waits for activation
    private long lastFetchMillis = -1;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        configSettings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /**
     * Fetches on a background thread; within cacheExpirationSeconds of the last successful fetch
     * the task succeeds at once without the network.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Only the time of the last successful fetch decides this shortcut. The settings from
        // setConfigSettings are not consulted here, although in Firebase's client developer mode
        // loosens fetch throttling.
        if (lastFetchMillis >= 0 && System.currentTimeMillis() - lastFetchMillis < cacheExpirationSeconds * 1000L) {
            source.setResult(null);
        } else {
            new Thread(() -> {
                try {
                    storeFetched(post());
                    source.setResult(null);
                } catch (IOException | RuntimeException e) {
                    source.setException(e);
                }
            }).start();
        }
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

    private synchronized void storeFetched(JsonObject answer) {
        fetched = new HashMap<>();
        if (answer.has("entries")) {
            for (Map.Entry<String, JsonElement> entry : answer.getAsJsonObject("entries").entrySet()) {
                fetched.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        lastFetchMillis = System.currentTimeMillis();
    }

    private JsonObject post() throws IOException {
        FirebaseOptions options = app.getOptions();
        // This stub posts to a path under the database URL, whereas Firebase's client sends the
        // fetch to the separate Remote Config service.
        URL url = new URL(options.getDatabaseUrl() + "/v1/projects/" + options.getProjectId() + "/namespaces/firebase:fetch");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            JsonObject request = new JsonObject();
            request.addProperty("appId", options.getApplicationId());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != 200) {
                throw new IOException("Remote Config fetch failed: HTTP " + connection.getResponseCode());
            }
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } finally {
            connection.disconnect();
        }
    }
}
