/*
 * Holds two public, mutable indices: groupIndex picks a channel group and channelIndex a row
 * within that group.
 */
package com.seltalio.lt.model;

/**
 * A live favourite: a channel row in a channel group.
 */
public class PlaylistEntry {

    public int groupIndex;
    public int channelIndex;

    public PlaylistEntry(int groupIndex, int channelIndex) {
        this.groupIndex = groupIndex;
        this.channelIndex = channelIndex;
    }
}
