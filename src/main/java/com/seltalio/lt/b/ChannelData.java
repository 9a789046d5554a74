/*
 * Holds live favourites as (group, row) pairs parsed from one settings string, and writes them
 * back with save. entries keeps every saved pair. shown is filled by
 * ChannelGroupList.loadFavorites with only the pairs that exist in the current groups, in the row
 * order of the favourites group, so removeAt(position) can map a row back to its pair. Changes
 * stay in memory until save is called.
 */
package com.seltalio.lt.b;

import android.content.Context;

import com.seltalio.lt.model.PlaylistEntry;
import com.setting.MySettings;

import java.util.ArrayList;

/**
 * The live favourites: (group, row) pairs, kept in the settings file "live" under
 * {@link #KEY} as "group,row" lines. The favourites group (group 0) shows them in this order;
 * a pair whose channel does not exist at the moment is kept but not shown.
 */
public class ChannelData {

    public static final String KEY = "liveFavorites";

    final ArrayList<PlaylistEntry> entries = new ArrayList<>();
    /** The entries the favourites group shows, in its row order. */
    final ArrayList<PlaylistEntry> shown = new ArrayList<>();

    public ChannelData(Context context) {
        String text = new MySettings(context).getString(KEY, "");
        // Lines that are not exactly two comma-separated integers are skipped: "3,5" gives (3,5),
        // while an empty string, "1,2,3" or "a,b" gives nothing.
        for (String line : text.split("\n")) {
            String[] parts = line.split(",");
            if (parts.length == 2) {
                try {
                    entries.add(new PlaylistEntry(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())));
                } catch (NumberFormatException e) {
                    // not a pair
                }
            }
        }
    }

    /** Adds a favourite; it is shown as the last row of the favourites group. */
    public void add(PlaylistEntry entry) {
        // There is no duplicate check: adding the same pair twice stores it twice.
        entries.add(entry);
        shown.add(entry);
    }

    /** Removes the favourite shown in row position of the favourites group. */
    public void removeAt(int position) {
        // position indexes shown, not entries; the pair is then dropped from entries by equality.
        PlaylistEntry entry = shown.remove(position);
        entries.remove(entry);
    }

    /** Removes the favourite for row channelIndex of group groupIndex. */
    public void removeAt(int groupIndex, int channelIndex) {
        PlaylistEntry entry = find(groupIndex, channelIndex);
        if (entry != null) {
            entries.remove(entry);
            shown.remove(entry);
        }
    }

    public boolean isFavorite(int groupIndex, int channelIndex) {
        return find(groupIndex, channelIndex) != null;
    }

    public void save(Context context) {
        StringBuilder sb = new StringBuilder();
        // Writes entries rather than shown, so pairs that are not shown at the moment survive a
        // save.
        for (PlaylistEntry entry : entries) {
            sb.append(entry.groupIndex).append(',').append(entry.channelIndex).append('\n');
        }
        new MySettings(context).putString(KEY, sb.toString());
    }

    private PlaylistEntry find(int groupIndex, int channelIndex) {
        for (PlaylistEntry entry : entries) {
            if (entry.groupIndex == groupIndex && entry.channelIndex == channelIndex) {
                return entry;
            }
        }
        return null;
    }
}
