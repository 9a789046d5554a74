package com.seltalio.lt.d;

import android.view.KeyEvent;
import android.view.View;

public interface ViewEventListener {

    public void onSelect(View goalView, int index);

    public void onDeselect(View goalView, int index);

    public void onToggle(View goalView, boolean checked, int index);

    /**
     * Unlike the other callbacks, this one returns a boolean, so every implementation must produce
     * one.
     */
    public boolean onKeyNavigate(View goalView, int index, KeyEvent keyEvent, ClassificationAdapter.FocusTarget focusTarget);

}
