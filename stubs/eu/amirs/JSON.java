// Stand-in for the eu.amirs JSON wrapper library: a null-tolerant wrapper around an org.json value.
package eu.amirs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSON {
    private final Object value; // JSONObject, JSONArray, String, Number, Boolean or null

    /** Parses JSON text; text that cannot be parsed (or null) gives an empty wrapper. */
    public JSON(String json) {
        Object parsed = null;
        if (json != null) {
            try {
                parsed = new JSONTokener(json).nextValue();
            } catch (JSONException e) {
                parsed = null;
            }
        }
        this.value = unwrapNull(parsed);
    }

    /** Wraps an org.json value (JSONObject, JSONArray, String, Number, Boolean or null). */
    public JSON(Object value) {
        this.value = unwrapNull(value instanceof JSON ? ((JSON) value).value : value);
    }

    private static Object unwrapNull(Object v) {
        return v == JSONObject.NULL ? null : v;
    }

    /** The member with this name; wraps null when missing or when this is no object. */
    public JSON key(String key) {
        if (value instanceof JSONObject) {
            return new JSON(((JSONObject) value).opt(key));
        }
        return new JSON((Object) null);
    }

    /** The array element at this index; wraps null when out of range or when this is no array. */
    public JSON index(int index) {
        if (value instanceof JSONArray) {
            return new JSON(((JSONArray) value).opt(index));
        }
        return new JSON((Object) null);
    }

    /** The array length, 0 when this is no array. */
    public int count() {
        return value instanceof JSONArray ? ((JSONArray) value).length() : 0;
    }

    /** The value as text: "" for null, the string itself, or the JSON text of anything else. */
    public String stringValue() {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        return value.toString();
    }

    /** A number, or a string holding one, as int; 0 otherwise. */
    public int intValue() {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                try {
                    return (int) Double.parseDouble(s);
                } catch (NumberFormatException e2) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /** The wrapped JSONArray, or null when the value is no array. */
    public JSONArray getJsonArray() {
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /** The JSON text of the wrapped value ("null" for null). */
    @Override
    public String toString() {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return value.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JSON && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
