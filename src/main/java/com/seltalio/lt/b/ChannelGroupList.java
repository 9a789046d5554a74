/*
 * Builds the group list the player shows from stored group texts, with a favourites group always
 * at index 0. load clears everything and adds the favourites group. It then walks the stored
 * entries sorted by key, parses each one into a ChannelGroup and numbers its channels. add lets
 * channel-list groups join under the same rules for hidden and duplicate names, and loadFavorites
 * later copies favourite channels into group 0. The static store is set by the constructor, so
 * saveGroup and removeGroup need an instance to have been built first.
 */
package com.seltalio.lt.b;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltalio.lt.model.PlaylistEntry;
import com.setting.MySettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The channel groups. Group 0 is always the favourites group {@link #FAVORITES}. Stored groups
 * live in the preferences file {@link #FILE}: one entry per group, its key the group name (or
 * name_password when the group has a password), its value the list text, one "name,url#url" line
 * per channel. A group whose flag "Hide&lt;name&gt;" is set in the settings file "live" is left out.
 * Channel numbers ({@link ChannelItem#index}) count from 1 over all groups but the favourites.
 */
public class ChannelGroupList extends ArrayList<ChannelGroup> {

    public static final String FAVORITES = "マイコレクション";
    public static final String FILE = "groups";

    /** Names of the groups that can be hidden (shown in the shield menu), hidden ones included. */
    public static List<String> names = new ArrayList<>();

    private static SharedPreferences store;

    private final MySettings settings;

    public ChannelGroupList(Context context) {
        store = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        settings = new MySettings(context);
    }

    /**
     * Rebuilds the list: the favourites group, then the stored groups in key order.
     */
    public void load() {
        clear();
        // names is rebuilt here and includes hidden groups, so the shield menu can still list
        // them.
        names = new ArrayList<>();
        ChannelGroup favorites = new ChannelGroup();
        favorites.name = FAVORITES;
        favorites.key = FAVORITES;
        favorites.locked = false;
        super.add(favorites);
        int number = 1;
        // TreeMap sorts the entries by key, which fixes the group order; non-string values are
        // skipped.
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(store.getAll()).entrySet()) {
            if (!(entry.getValue() instanceof String)) {
                continue;
            }
            String key = entry.getKey();
            int sep = key.indexOf('_');
            ChannelGroup group = new ChannelGroup();
            group.key = key;
            // The first "_" splits name and password: "News_1234" gives name "News" and lockCode
            // "1234", while "News" gives an empty lockCode.
            group.name = sep < 0 ? key : key.substring(0, sep);
            group.lockCode = sep < 0 ? "" : key.substring(sep + 1);
            if (!names.contains(group.name)) {
                names.add(group.name);
            }
            // Hidden groups, and later keys whose name already exists, are skipped before
            // numbering, so they use no channel numbers. Because "News" sorts before "News_1234",
            // the copy without a password wins.
            if (isHidden(group.name) || indexOfName(group.name) >= 0) {
                continue;
            }
            for (String line : ((String) entry.getValue()).split("\n")) {
                String[] parts = line.split(",");
                if (parts.length < 2) {
                    continue;
                }
                ChannelItem item = new ChannelItem();
                item.number = number++;
                item.name = parts[0];
                for (String url : parts[1].trim().split("#")) {
                    item.urls.add(url);
                }
                group.channels.add(item);
            }
            super.add(group);
        }
    }

    /**
     * Adds a group read from a channel list. Its name joins {@link #names}; a hidden group, or
     * one whose name is already in the list (e.g. stored with a password), is not added.
     */
    @Override
    public boolean add(ChannelGroup group) {
        // The name is recorded even when the group is then refused, as in load.
        if (!FAVORITES.equals(group.name) && !names.contains(group.name)) {
            names.add(group.name);
        }
        if (isHidden(group.name) || indexOfName(group.name) >= 0) {
            return false;
        }
        return super.add(group);
    }

    /**
     * Fills the favourites group (group 0) with the favourites' channels.
     */
    public void loadFavorites(ChannelData data) {
        ChannelGroup favorites = get(0);
        data.shown.clear();
        for (PlaylistEntry entry : data.entries) {
            // Only pairs that point at an existing channel of a non-favourites group are copied.
            // Each copied pair goes to shown in the same order, so row k of group 0 matches
            // shown.get(k). Channels are appended, so group 0 is expected to be empty, as load
            // leaves it.
            if (entry.groupIndex > 0 && entry.groupIndex < size() && entry.channelIndex >= 0
                    && entry.channelIndex < get(entry.groupIndex).channels.size()) {
                favorites.channels.add(get(entry.groupIndex).channels.get(entry.channelIndex));
                data.shown.add(entry);
            }
        }
    }

    /**
     * The highest channel number.
     */
    public int getMaxChannelNumber() {
        // Returns 0 when there are no groups besides the favourites.
        int max = 0;
        for (int g = 1; g < size(); g++) {
            for (ChannelItem item : get(g).channels) {
                max = Math.max(max, item.number);
            }
        }
        return max;
    }

    /**
     * Where channel number n is: "type" = group, "pos" = row. A number no channel has gives the
     * next higher one; above {@link #getMaxChannelNumber()} the map is empty.
     */
    public HashMap<String, Integer> findChannel(int n) {
        // Scans all non-favourites groups for the smallest number not below n. With numbers 1–5 in
        // group 1 and 8–10 in group 2, n = 6 gives type 2, pos 0, and n = 11 gives an empty map.
        // On equal numbers, the first one found is kept.
        HashMap<String, Integer> info = new HashMap<>();
        int best = Integer.MAX_VALUE;
        for (int g = 1; g < size(); g++) {
            List<ChannelItem> channels = get(g).channels;
            for (int p = 0; p < channels.size(); p++) {
                int index = channels.get(p).number;
                if (index >= n && index < best) {
                    best = index;
                    info.put("type", g);
                    info.put("pos", p);
                }
            }
        }
        return info;
    }

    /**
     * Stores a group: key is the name, or name_password; text is its "name,url#url" lines.
     */
    public static void saveGroup(String key, String text) {
        store.edit().putString(key, text).commit();
    }

    /**
     * Drops the stored group called name (stored with or without a password).
     */
    public static void removeGroup(String name) {
        SharedPreferences.Editor editor = store.edit();
        for (String key : store.getAll().keySet()) {
            // Matches the bare name and any name_password key, so a group is removed whichever way
            // it was stored.
            if (key.equals(name) || key.startsWith(name + "_")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    private boolean isHidden(String name) {
        return settings.getBoolean("Hide" + name);
    }

    private int indexOfName(String name) {
        for (int i = 0; i < size(); i++) {
            if (get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
