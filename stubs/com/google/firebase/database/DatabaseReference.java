// Stand-in for Firebase Realtime Database's DatabaseReference: a node path; single reads are REST GETs of <databaseUrl>/<path>.json.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final String databaseUrl;
    private final List<String> segments;

    DatabaseReference(String databaseUrl, String path) {
        this.databaseUrl = databaseUrl;
        this.segments = new ArrayList<>();
        if (path != null) {
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    segments.add(part);
                }
            }
        }
    }

    /** The last path segment, or null for the root. */
    public String getKey() {
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    /**
     * Reads the node once on a background thread and answers on the main thread with
     * onDataChange, or onCancelled when the read fails.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread reader = new Thread(() -> {
            try {
                JsonElement value = read();
                DataSnapshot snapshot = new DataSnapshot(getKey(), value);
                main.post(() -> listener.onDataChange(snapshot));
            } catch (DatabaseReadException e) {
                DatabaseError error = new DatabaseError(e.code, e.getMessage());
                main.post(() -> listener.onCancelled(error));
            } catch (IOException | RuntimeException e) {
                DatabaseError error = new DatabaseError(DatabaseError.NETWORK_ERROR,
                        "Read failed: " + e);
                main.post(() -> listener.onCancelled(error));
            }
        }, "database-read");
        reader.setDaemon(true);
        reader.start();
    }

    private String restUrl() throws IOException {
        StringBuilder url = new StringBuilder(databaseUrl);
        for (String segment : segments) {
            url.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }
        if (segments.isEmpty()) {
            url.append('/');
        }
        return url.append(".json").toString();
    }

    private JsonElement read() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(restUrl()).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                int code = (status == 401 || status == 403)
                        ? DatabaseError.PERMISSION_DENIED : DatabaseError.UNKNOWN_ERROR;
                throw new DatabaseReadException(code, "HTTP " + status + " reading " + restUrl());
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
            if (body.trim().isEmpty()) {
                return JsonNull.INSTANCE;
            }
            return JsonParser.parseString(body);
        } finally {
            connection.disconnect();
        }
    }

    private static final class DatabaseReadException extends IOException {
        final int code;

        DatabaseReadException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
