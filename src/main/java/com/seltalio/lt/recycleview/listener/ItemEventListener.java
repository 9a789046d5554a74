/*
 * Callbacks for MovieAdapter cells; each one gets the holder, its view and the adapter position
 * read when the event happens.
 */
package com.seltalio.lt.recycleview.listener;

import android.view.KeyEvent;
import android.view.View;

import com.seltalio.lt.recycleview.adapter.MovieAdapter;

/**
 * Events of a {@link MovieAdapter} row.
 */
public interface ItemEventListener {

    void onItemClick(MovieAdapter.ItemHolder holder, View view, int position);

    /**
     * Called when the row gains (selected true) or loses focus.
     */
    void onItemSelected(MovieAdapter.ItemHolder holder, View view, boolean selected, int position);

    /**
     * A key reaching the focused row; true when it is handled.
     */
    boolean onItemKey(MovieAdapter.ItemHolder holder, View view, int position, KeyEvent event);

    /**
     * Unboxed by MovieAdapter, so it must not return null; true consumes the long press.
     */
    Boolean onItemLongClick(MovieAdapter.ItemHolder holder, View view, int position);
}
