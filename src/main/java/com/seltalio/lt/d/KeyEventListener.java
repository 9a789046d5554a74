package com.seltalio.lt.d;

import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;

public interface KeyEventListener {

    /**
     * Only this method returns a value; the other two return nothing.
     */
    public boolean onKeyEvent(View goalView, int index, KeyEvent keyEvent);

    public void onStateChanged(View goalView, boolean checked, int index);

    public void onRequest(View goalView, int index, JSONArray viewRequest);

}
