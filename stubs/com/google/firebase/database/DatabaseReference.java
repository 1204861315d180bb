// Stand-in for Firebase Realtime Database's DatabaseReference: a node; a single read is a REST GET of <databaseUrl>/<path>.json.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DatabaseReference {
    private final String restUrl;

    DatabaseReference(String restUrl) {
        this.restUrl = restUrl;
    }

    /**
     * Reads the node once on a background thread and answers on the main thread with
     * onDataChange, or onCancelled when the read fails.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                DataSnapshot snapshot = new DataSnapshot(JsonParser.parseString(read()));
                main.post(() -> listener.onDataChange(snapshot));
            } catch (IOException | RuntimeException e) {
                DatabaseError error = new DatabaseError("Read failed: " + e.getMessage());
                main.post(() -> listener.onCancelled(error));
            }
        }).start();
    }

    private String read() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(restUrl).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " reading " + restUrl);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
