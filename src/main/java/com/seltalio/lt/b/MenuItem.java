/*
 * Holds one menu entry: its display title and whether it is checked.
 */
package com.seltalio.lt.b;

public class MenuItem {

	public String title;
	public boolean checked;

    public MenuItem(){}
}
