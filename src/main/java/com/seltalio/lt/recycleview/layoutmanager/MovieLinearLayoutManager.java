/*
 * Adds nothing to GridLayoutManager; the constructor passes spanCount on, giving a vertical grid
 * filled left to right, row by row.
 */
package com.seltalio.lt.recycleview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The movie list: a grid of spanCount columns.
 */
public class MovieLinearLayoutManager extends GridLayoutManager {

    public MovieLinearLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
