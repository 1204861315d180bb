// Stand-in for Firebase Realtime Database's DataSnapshot: one node's JSON value, its children in key order, mapped to classes with Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    /** The node's children, ordered by key as the database orders them; none for a leaf. */
    public Iterable<DataSnapshot> getChildren() {
        TreeMap<String, DataSnapshot> children = new TreeMap<>();
        if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : value.getAsJsonObject().entrySet()) {
                children.put(child.getKey(), new DataSnapshot(child.getValue()));
            }
        }
        return children.values();
    }

    /** The node mapped to the given class with Gson; null when the node holds nothing. */
    public <T> T getValue(Class<T> valueType) {
        return new Gson().fromJson(value, valueType);
    }
}
