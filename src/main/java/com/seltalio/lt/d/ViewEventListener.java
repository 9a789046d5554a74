/*
 * Declares click, long-click, focus-change and key callbacks for a view at a position; only the
 * key callback returns a value and receives a ClassificationAdapter.ViewHolder.
 */
package com.seltalio.lt.d;

import android.view.KeyEvent;
import android.view.View;

public interface ViewEventListener {

    public void onItemClick(View view, int position);

    public void onItemLongClick(View view, int position);

    public void onItemFocusChange(View view, boolean hasFocus, int position);

    public boolean onItemKey(View view, int position, KeyEvent keyEvent, ClassificationAdapter.ViewHolder holder);

}
