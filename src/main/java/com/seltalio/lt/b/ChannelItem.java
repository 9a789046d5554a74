/*
 * Holds one channel's number, its display name and its alternative addresses in list order.
 */
package com.seltalio.lt.b;

import java.util.ArrayList;

/**
 * One channel: its number, its name and its lines (alternative addresses).
 */
public class ChannelItem {

    /** The channel number (counted from 1 over all groups but the favourites). */
    public int number;
    public String name = "";
    public ArrayList<String> urls = new ArrayList<>();

    public ChannelItem() {
    }
}
