/*
 * Two callbacks from the movie ClassificationAdapter; onItemClick receives the list after every
 * item's state was set to 0, so the chosen item has to be marked there.
 */
package com.seltalio.lt.recycleview.listener;

import android.view.View;

import com.seltalio.lt.recycleview.adapter.ClassificationAdapter;
import com.seltalio.lt.recycleview.model.ClassificationItem;

import java.util.List;

/**
 * Events of a {@link ClassificationAdapter} row.
 */
public interface ClassificationItemListener {

    void onItemClick(ClassificationAdapter.ViewHolder holder, View view, int position, List<ClassificationItem> items);

    void onFocusChange(ClassificationAdapter.ViewHolder holder, View view, boolean hasFocus, int position);
}
