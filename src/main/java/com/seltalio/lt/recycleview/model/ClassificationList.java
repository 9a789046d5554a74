/*
 * Builds the whole classification list once, inside the constructor. It reads the server base from
 * preferences, adds a missing trailing slash, parses the bundled JSON asset and adds one item per
 * entry, addressed as base plus path. Any read or parse failure aborts construction with an
 * IllegalStateException.
 */
package com.seltalio.lt.recycleview.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The movie classifications, read from the asset {@link #ASSET}: a JSON array of
 * {"name": ..., "path": ...}. Each path is relative to the VOD server address, the setting
 * {@link #KEY_BASE} of the preferences file "live" (a "/" is put between them when the address
 * does not end in one).
 */
public class ClassificationList extends ArrayList<ClassificationItem> {

    public static final String ASSET = "classifications.json";
    public static final String KEY_BASE = "vodApi";

    public ClassificationList(Context context) {
        String base = context.getSharedPreferences("live", Context.MODE_PRIVATE).getString(KEY_BASE, "");
        // An empty base stays empty, so each path is used as written; base "a" with path "b?"
        // gives "a/b?", and base "a/" gives the same.
        if (base.length() > 0 && !base.endsWith("/")) {
            base += "/";
        }
        try {
            JSONArray list = new JSONArray(readAsset(context));
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                add(new ClassificationItem(c.getString("name"), base + c.getString("path")));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read asset " + ASSET, e);
        }
    }

    private static String readAsset(Context context) throws IOException {
        InputStream in = context.getAssets().open(ASSET);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
