// Stand-in for Firebase Realtime Database's DataSnapshot: one node's JSON value, its children in key order, mapped to classes with Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private static final Gson GSON = new Gson();

    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value == null ? JsonNull.INSTANCE : value;
    }

    public String getKey() {
        return key;
    }

    /**
     * The children in the database's key order: keys that are 32-bit integers first, by number,
     * then the other keys as strings. A JSON array's elements are children keyed by index.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                if (!entry.getValue().isJsonNull()) {
                    children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
                }
            }
            children.sort(KEY_ORDER);
        } else if (value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                if (!array.get(i).isJsonNull()) {
                    children.add(new DataSnapshot(String.valueOf(i), array.get(i)));
                }
            }
        }
        return children;
    }

    /** The node mapped to the given class with Gson; null when the node holds nothing. */
    public <T> T getValue(Class<T> valueType) {
        if (value.isJsonNull()) {
            return null;
        }
        return GSON.fromJson(value, valueType);
    }

    private static final Comparator<DataSnapshot> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a.key);
        Integer ib = asInt(b.key);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.key.compareTo(b.key);
    };

    private static Integer asInt(String key) {
        if (key == null || key.isEmpty() || !key.matches("-?[1-9][0-9]*|0")) {
            return null;
        }
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
