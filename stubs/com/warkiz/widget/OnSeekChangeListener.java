package com.warkiz.widget;

/**
 * Stand-in for the IndicatorSeekBar library's seek listener; the real library is not served by
 * any registry here.
 */
public interface OnSeekChangeListener {

    /** The progress changed; {@code fromUser} is true when the user's touch moved it. */
    void onSeeking(IndicatorSeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
