/*
 * Data for one channel category: its channels, name, password state and storage key.
 */
package com.seltalio.lt.b;

import java.util.ArrayList;

/**
 * A channel group (category).
 */
public class ChannelGroup {

    /**
     * Rows of the channel column, in list order. ChannelAdapter finds a group by the identity of
     * this list.
     */
    public ArrayList<ChannelItem> channels = new ArrayList<>();
    public String name = "";
    /** The group password, "" when none. */
    public String lockCode = "";
    /** The password was entered this session. */
    public boolean unlocked;
    /** The key the group is stored under: the name, or name_password when locked. */
    public String key = "";
    /** The group can take a password (every group but the favourites). */
    public boolean locked = true;

    public ChannelGroup() {
    }

    /**
     * The lines of channel i joined with "#", as in the list text.
     */
    public String getUrl(int i) {
        // Joins channel i's lines with "#": lines [a, b] give "a#b", and no lines give "". An i
        // out of range throws.
        StringBuilder sb = new StringBuilder();
        for (String url : channels.get(i).urls) {
            if (sb.length() > 0) {
                sb.append('#');
            }
            sb.append(url);
        }
        return sb.toString();
    }
}
