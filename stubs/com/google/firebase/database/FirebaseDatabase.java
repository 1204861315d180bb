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
        return new FirebaseDatabase(FirebaseApp.getInstance().getOptions().getDatabaseUrl());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(databaseUrl + "/" + path + ".json");
    }
}
