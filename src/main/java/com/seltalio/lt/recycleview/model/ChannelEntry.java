/*
 * An unchanging name and address pair with one mutable flag; selected starts false and is read by
 * SourceAdapter when it binds the row.
 */
package com.seltalio.lt.recycleview.model;

/**
 * One episode (or line) of a movie: the name shown in the chooser and the address it plays.
 */
public class ChannelEntry {

    private final String name;
    private final String url;
    /**
     * More than one entry may be marked; nothing here clears the others.
     */
    private boolean selected;

    public ChannelEntry(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Marks the episode as the one played; the chooser row shows it highlighted.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
