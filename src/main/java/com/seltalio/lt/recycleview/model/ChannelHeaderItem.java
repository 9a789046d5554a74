/*
 * Keeps the movie favourites as an ArrayList of ChannelListItem plus a selected index, loaded from
 * and written to one JSON string in SharedPreferences. The constructor parses {"selected": n,
 * "movies": [...]} once; later list changes stay in memory until save serialises the whole list
 * and the index again and replaces the stored string. The fifth ChannelListItem constructor
 * argument is never stored, so every loaded or added item has it null.
 */
package com.seltalio.lt.recycleview.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The movie favourites. They are kept as JSON under the key {@link #KEY} of the preferences file
 * "live": the constructor loads them, {@link #save(Context)} writes them back. The episodes are
 * not kept; they are fetched again from the movie's site API when the movie is opened.
 */
public class ChannelHeaderItem extends ArrayList<ChannelListItem> {

    public static final String KEY = "movieFavorites";

    private int selectedIndex;

    public ChannelHeaderItem(Context context) {
        SharedPreferences sp = context.getSharedPreferences("live", Context.MODE_PRIVATE);
        try {
            JSONObject stored = new JSONObject(sp.getString(KEY, "{}"));
            // A missing key reads as "{}", giving index 0 and no movies; the index is read before
            // the movies, so a later parse error clears the list but keeps the index.
            selectedIndex = stored.optInt("selected", 0);
            JSONArray movies = stored.optJSONArray("movies");
            if (movies != null) {
                for (int i = 0; i < movies.length(); i++) {
                    JSONObject m = movies.getJSONObject(i);
                    // optString with a null fallback restores null for fields that save left out,
                    // because put with a null value stores no key.
                    add(new ChannelListItem(m.optString("name", null), m.optString("source", null),
                            m.optString("imageUrl", null), m.optString("description", null), null,
                            m.optString("apiBase", null), m.optString("videoId", null)));
                }
            }
        } catch (JSONException e) {
            // An unreadable stored value starts an empty list; the next save replaces it.
            clear();
        }
    }

    /**
     * Adds a movie known only by its name and its resource site.
     */
    public void add(String name, String source) {
        add(new ChannelListItem(name, source, null, null, null, null, null));
    }

    /**
     * Remembers the favourite at index as the selected one (kept by {@link #save(Context)}).
     */
    public void select(int index) {
        // Any int is accepted and stored as given.
        selectedIndex = index;
    }

    public boolean containsMovie(String name, String source) {
        for (ChannelListItem item : this) {
            // Both fields must match, and null matches only null. Example: an item named A with no
            // source matches containsMovie("A", null) but not containsMovie("A", "").
            if (equal(item.getName(), name) && equal(item.getSource(), source)) {
                return true;
            }
        }
        return false;
    }

    public void save(Context context) {
        JSONArray movies = new JSONArray();
        try {
            for (ChannelListItem item : this) {
                JSONObject m = new JSONObject();
                m.put("name", item.getName());
                m.put("source", item.getSource());
                m.put("imageUrl", item.getImageUrl());
                m.put("description", item.getDescription());
                m.put("apiBase", item.getApiBase());
                m.put("videoId", item.getVideoId());
                movies.put(m);
            }
            JSONObject stored = new JSONObject();
            stored.put("selected", selectedIndex);
            stored.put("movies", movies);
            // Written with commit, which blocks the calling thread until the preferences file is
            // saved; any JSONException while building skips the write entirely.
            context.getSharedPreferences("live", Context.MODE_PRIVATE).edit()
                    .putString(KEY, stored.toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
