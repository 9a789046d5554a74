package com.seltalio.lt.d;

import android.view.KeyEvent;
import android.view.View;

public interface ItemEventListener {

	/**
	 * Returns a boxed Boolean, so a caller that unboxes the result needs a non-null value.
	 */
	public Boolean onItemTapped(ChannelAdapter.ViewHolder classView, View item, int index);

	public void onItemFocused(View item, int index);

	public void onItemChecked(ChannelAdapter.ViewHolder classView, View item, boolean checked, int index);

    public boolean onItemKeyDown(ChannelAdapter.ViewHolder classView, View item, int index, KeyEvent keyEvent);

}
