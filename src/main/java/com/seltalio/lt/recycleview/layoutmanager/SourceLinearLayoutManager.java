/*
 * Adds nothing to LinearLayoutManager; the one-argument constructor gives a vertical, non-reversed
 * list layout.
 */
package com.seltalio.lt.recycleview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The episode chooser of a movie.
 */
public class SourceLinearLayoutManager extends LinearLayoutManager {

    public SourceLinearLayoutManager(Context context) {
        super(context);
    }
}
