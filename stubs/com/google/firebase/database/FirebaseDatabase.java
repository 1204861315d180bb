// Stand-in for Firebase Realtime Database's FirebaseDatabase: the entry point; reads go to the REST form of the database URL.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

public class FirebaseDatabase {
    private final String databaseUrl;

    private FirebaseDatabase(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    /** The database of the default FirebaseApp, at its options' database URL. */
    public static FirebaseDatabase getInstance() {
        String url = FirebaseApp.getInstance().getOptions().getDatabaseUrl();
        if (url == null || url.isEmpty()) {
            throw new IllegalStateException("FirebaseOptions has no database URL");
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return new FirebaseDatabase(url);
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(databaseUrl, path);
    }
}
