/*
 * Keeps a classification's name and list address fixed, plus two values the list screen updates:
 * the last loaded page and the 0/1 selection flag.
 */
package com.seltalio.lt.recycleview.model;

/**
 * One movie classification: its name, its list address (ending in "?" or "&", so that "pn=N"
 * can be appended for page N), the last page loaded and whether it is the selected one (1) or
 * not (0).
 */
public class ClassificationItem {

    private final String name;
    private final String url;
    /**
     * Starts at 1, so page 1 is the first list request before any setPage call.
     */
    private int page = 1;
    private int selectedState;

    public ClassificationItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSelectedState() {
        return selectedState;
    }

    public void setSelectedState(int selectedState) {
        this.selectedState = selectedState;
    }
}
