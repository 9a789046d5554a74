/*
 * Holds one VOD list entry in one of two shapes. The seven-argument constructor builds a searched
 * movie with its site, episodes, API base and id. The three-argument constructor builds a
 * classification entry from name, picture and folder flag, and its other fields stay null. Only
 * the description and the update text can change after construction.
 */
package com.seltalio.lt.recycleview.model;

import java.util.List;

/**
 * One movie of the VOD lists. A search result carries its resource site ({@link #getSource()}),
 * its episodes and the site API it came from; a recommended entry of a classification list is a
 * "folder": choosing it searches the resource sites for its name.
 */
public class ChannelListItem {

    private final String name;
    private String source;
    private final String imageUrl;
    private String description;
    /**
     * Stays as the constructor received it, so it is null until a caller builds the item with
     * fetched episodes; getEpisodes hands out this same list object.
     */
    private List<ChannelEntry> episodes;
    private String apiBase;
    private String videoId;
    private String updateText;
    /**
     * Final and set by both constructors: always false for the seven-argument one, and the
     * caller's value for the three-argument one.
     */
    private final boolean folder;

    /**
     * A movie found on a resource site.
     *
     * @param name        the movie title
     * @param source      the resource site name
     * @param imageUrl    the picture address
     * @param description the description (HTML)
     * @param episodes    the episodes; null until they are fetched
     * @param apiBase     the site API address
     * @param videoId     the movie id on that site
     */
    public ChannelListItem(String name, String source, String imageUrl, String description,
                           List<ChannelEntry> episodes, String apiBase, String videoId) {
        this.name = name;
        this.source = source;
        this.imageUrl = imageUrl;
        this.description = description;
        this.episodes = episodes;
        this.apiBase = apiBase;
        this.videoId = videoId;
        this.folder = false;
    }

    /**
     * An entry of a classification list (JSON videoshow.videos).
     */
    public ChannelListItem(String name, String imageUrl, boolean folder) {
        // source, description, episodes, apiBase, videoId and updateText stay null here, so
        // callers of those getters must expect null for such entries.
        this.name = name;
        this.imageUrl = imageUrl;
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ChannelEntry> getEpisodes() {
        return episodes;
    }

    public String getApiBase() {
        return apiBase;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public boolean isFolder() {
        return folder;
    }
}
