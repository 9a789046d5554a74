/*
 * Adds nothing to LinearLayoutManager; the context constructor gives its default vertical,
 * top-to-bottom layout, one item per line.
 */
package com.seltalio.lt.recycleview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The row of movie classifications.
 */
public class MovieClassificationLinearLayoutManager extends LinearLayoutManager {

    public MovieClassificationLinearLayoutManager(Context context) {
        super(context);
    }
}
