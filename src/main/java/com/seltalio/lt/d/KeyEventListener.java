/*
 * Declares key, focus-change and click callbacks for a view at a position; the click callback also
 * receives a fastjson JSONArray.
 */
package com.seltalio.lt.d;

import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;

public interface KeyEventListener {

    public boolean onItemKey(View view, int position, KeyEvent keyEvent);

    public void onItemFocusChange(View view, boolean hasFocus, int position);

    public void onItemClick(View view, int position, JSONArray programs);

}
