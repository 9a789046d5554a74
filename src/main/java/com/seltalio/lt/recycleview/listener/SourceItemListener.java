/*
 * Two callbacks from SourceAdapter; onItemClick also receives the adapter's own entry list, so the
 * selected flags set on it are what the next bind draws.
 */
package com.seltalio.lt.recycleview.listener;

import android.view.View;

import com.seltalio.lt.recycleview.adapter.SourceAdapter;
import com.seltalio.lt.recycleview.model.ChannelEntry;

import java.util.List;

/**
 * Events of a {@link SourceAdapter} row (the episode chooser).
 */
public interface SourceItemListener {

    void onItemClick(SourceAdapter.ViewHolder holder, View view, int position, List<ChannelEntry> data);

    void onFocusChange(SourceAdapter.ViewHolder holder, View view, boolean hasFocus, int position);
}
