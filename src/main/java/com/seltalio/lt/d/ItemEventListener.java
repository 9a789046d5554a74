/*
 * Declares callbacks for long click, click, focus change and key events on a list row at a given
 * position; all but the click callback also receive a ChannelAdapter.ViewHolder.
 */
package com.seltalio.lt.d;

import android.view.KeyEvent;
import android.view.View;

public interface ItemEventListener {

	public Boolean onItemLongClick(ChannelAdapter.ViewHolder holder, View view, int position);

	public void onItemClick(View view, int position);

	public void onItemFocusChange(ChannelAdapter.ViewHolder holder, View view, boolean hasFocus, int position);

    public boolean onItemKey(ChannelAdapter.ViewHolder holder, View view, int position, KeyEvent keyEvent);

}
