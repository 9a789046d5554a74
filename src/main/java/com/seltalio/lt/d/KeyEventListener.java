package com.seltalio.lt.d;

import android.view.KeyEvent;
import android.view.View;

public interface KeyEventListener {

    /**
     * Only this method returns a value; the other two return nothing.
     */
    public boolean onKeyEvent(View goalView, int index, KeyEvent keyEvent);

    public void onStateChanged(View goalView, boolean checked, int index);

    public void onRequest(View goalView, int index, com.a.a.b_2 viewRequest);

}
