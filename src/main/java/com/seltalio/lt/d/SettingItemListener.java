/*
 * Declares two callbacks that take a ChannelSelector.ChannelItemView, its view and the row
 * position: one for clicks, one for focus changes.
 */
package com.seltalio.lt.d;

import android.view.View;

/** Events of a settings item row ({@link ChannelSelector}). */
public interface SettingItemListener {

    public void onItemClick(ChannelSelector.ChannelItemView itemView, View view, int position);

    public void onItemFocusChange(ChannelSelector.ChannelItemView itemView, View view, boolean hasFocus, int position);

}
