/*
 * Gives typed, lenient access to the "live" preferences. Every getter opens the file lazily
 * through prefs and turns a type mismatch into a default or a numeric conversion. Every setter
 * writes synchronously with commit. getInstallId builds on getString and putString to create a
 * lasting id once.
 */
package com.setting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The player's settings: the preferences file "live", the same file that
 * PlayerActivity.loadPreferences/savePreferences use. The object is made while the activity is
 * still being constructed (it has no base context then), so the file is opened on first use.
 * Missing keys read as 0 / false / "" (or the given default). A number stored as int and read as
 * long (or the other way round) is converted.
 */
public class MySettings {

    public static final String FILE = "live";

    /** Key of this installation's id, see {@link #getInstallId()}. */
    public static final String KEY_INSTALL_ID = "uuid";

    private final Context context;
    private SharedPreferences preferences;

    public MySettings(Context context) {
        this.context = context;
    }

    /**
     * Cached after the first call; the context is asked for the file only here, never in the
     * constructor.
     */
    private SharedPreferences prefs() {
        if (preferences == null) {
            preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * This installation's id (a random UUID made on first use and kept under "uuid").
     */
    public String getInstallId() {
        String id = getString(KEY_INSTALL_ID, "");
        // An empty stored value counts as absent and is replaced, so the id is generated once and
        // then kept.
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            putString(KEY_INSTALL_ID, id);
        }
        return id;
    }

    public String getString(String key, String defValue) {
        try {
            return prefs().getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public boolean getBoolean(String key) {
        try {
            return prefs().getBoolean(key, false);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public int getInt(String key) {
        try {
            return prefs().getInt(key, 0);
        } catch (ClassCastException e) {
            // A value stored as long, float or another Number is narrowed; e.g. the long
            // 5000000000 becomes 705032704. A value that is not a number gives 0.
            Object value = prefs().getAll().get(key);
            return value instanceof Number ? ((Number) value).intValue() : 0;
        }
    }

    public long getLong(String key) {
        try {
            return prefs().getLong(key, 0L);
        } catch (ClassCastException e) {
            Object value = prefs().getAll().get(key);
            return value instanceof Number ? ((Number) value).longValue() : 0L;
        }
    }

    /** Drops every setting of the file. */
    public void clear() {
        prefs().edit().clear().commit();
    }

    public void putString(String key, String value) {
        // commit writes before returning and blocks the calling thread, and the next read sees the
        // value at once.
        prefs().edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }
}
