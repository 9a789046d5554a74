/*
 * A settings menu group: a title and its items.
 */
package com.seltalio.lt.b;

import java.util.ArrayList;

/**
 * One group of the settings menu.
 */
public class MenuGroup {

    public String title;
    public ArrayList<MenuItem> items = new ArrayList<>();

    public MenuGroup() {
    }
}
