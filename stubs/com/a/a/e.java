package com.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for an obfuscated JSON library's object type; the real library is not served by any
 * registry here. Hands on to the host's {@code org.json}. A missing key reads as null; text that
 * is not a JSON object throws an unchecked exception.
 */
public class e {

    private final JSONObject json;

    e(JSONObject json) {
        this.json = json;
    }

    /** Parses a JSON object. */
    public static e b(String text) {
        try {
            return new e(new JSONObject(text));
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /** Child object, or null when the key is missing. */
    public e c(String key) {
        JSONObject child = json.optJSONObject(key);
        return child == null ? null : new e(child);
    }

    /** Child array, or null when the key is missing. */
    public b_2 d(String key) {
        org.json.JSONArray child = json.optJSONArray(key);
        return child == null ? null : new b_2(child);
    }

    /** Integer value (numbers and numeric text), or null when the key is missing. */
    public Integer e(String key) {
        if (json.isNull(key)) {
            return null;
        }
        try {
            return json.getInt(key);
        } catch (JSONException ex) {
            throw new NumberFormatException(ex.getMessage());
        }
    }

    /** Value as text, or null when the key is missing. */
    public String f(String key) {
        return json.isNull(key) ? null : json.opt(key).toString();
    }
}
