package com.a.a;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for an obfuscated JSON library's array type; the real library is not served by any
 * registry here. Hands on to the host's {@code org.json}.
 */
public class b_2 {

    private final JSONArray json;

    b_2(JSONArray json) {
        this.json = json;
    }

    /** The object at the index; an index outside the array or a non-object element throws. */
    public e a(int index) {
        try {
            return new e(json.getJSONObject(index));
        } catch (JSONException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    public int size() {
        return json.length();
    }
}
