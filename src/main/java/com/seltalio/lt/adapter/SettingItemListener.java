/*
 * Callback contract for settings group rows: focus changes and key events, each passed with the
 * row's holder, view and position.
 */
package com.seltalio.lt.adapter;

import android.view.KeyEvent;
import android.view.View;

import com.seltalio.lt.d.ListAdapterHelper;

/** Events of a settings group row ({@link ListAdapterHelper}). */
public interface SettingItemListener {

    public void onItemFocusChanged(ListAdapterHelper.ViewHolder holder, View view, boolean hasFocus, int position);

    /** Returns true when the key was handled. */
    public boolean onItemKey(ListAdapterHelper.ViewHolder holder, View view, int position, KeyEvent keyEvent);

}
