/*
 * Builds, on first use, a bottom popup over the anchor view holding a seek bar and a time label,
 * with all values in milliseconds from the Player callbacks. show loads the bar from the player,
 * focuses it and starts the hide timer. User changes seek the player and restart the timer. The
 * object is also the Runnable posted on the bar to dismiss the popup.
 */
package com.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The seek panel of the video views: a bar along the bottom of the video with the position and
 * the duration. Left/right move the bar and seek the player (10 s a step), a drag seeks too;
 * every other key goes on to the given key target. The panel hides 3 s after the last change.
 */
final class ProgressPanel implements SeekBar.OnSeekBarChangeListener, View.OnKeyListener, Runnable {

    /** What the panel shows and moves. */
    interface Player {
        long position();

        long duration();

        void seek(long msec);
    }

    /**
     * Bar units are milliseconds, so each arrow press moves the bar by 10 s.
     */
    private static final int STEP_MS = 10000;
    private static final int HIDE_DELAY_MS = 3000;

    private final View anchor;
    private final Player player;
    private PopupWindow popup;
    private SeekBar bar;
    private TextView timeView;
    private KeyEvent.Callback keyTarget;

    ProgressPanel(View anchor, Player player) {
        this.anchor = anchor;
        this.player = player;
    }

    /** Shows the panel at the player's position (or refreshes it when shown). */
    void show(Context context, KeyEvent.Callback keyTarget) {
        this.keyTarget = keyTarget;
        // The views are built once and reused. The true flag makes the popup focusable, so the bar
        // can receive keys.
        if (popup == null) {
            LinearLayout panel = new LinearLayout(context);
            panel.setOrientation(LinearLayout.HORIZONTAL);
            panel.setGravity(Gravity.CENTER_VERTICAL);
            panel.setBackgroundColor(0xCC000000);
            bar = new SeekBar(context);
            bar.setKeyProgressIncrement(STEP_MS);
            bar.setOnSeekBarChangeListener(this);
            bar.setOnKeyListener(this);
            // A zero width with weight 1 gives the bar all the space beside the time label.
            panel.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            timeView = new TextView(context);
            timeView.setTextColor(Color.WHITE);
            timeView.setPadding(16, 0, 16, 0);
            panel.addView(timeView);
            popup = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // Setting the progress from code reports fromUser false, so this only refreshes the
        // display and never seeks.
        bar.setMax((int) player.duration());
        bar.setProgress((int) player.position());
        showTime();
        if (!popup.isShowing()) {
            popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
        // With focus on the bar, the arrow keys move it and every other key passes through onKey.
        bar.requestFocus();
        scheduleHide();
    }

    void hide() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** Hides the panel (posted). */
    @Override
    public void run() {
        hide();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only a drag or the bar's own arrow handling seeks; the refresh in show does not.
        if (fromUser) {
            player.seek(progress);
        }
        showTime();
        scheduleHide();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** Left/right stay with the bar; the other keys go to the key target. */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves the arrows to the SeekBar's own handling, and with no key target
        // every key stays with the bar.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyTarget == null) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return keyTarget.onKeyDown(keyCode, event);
        }
        return keyTarget.onKeyUp(keyCode, event);
    }

    private void scheduleHide() {
        // The pending hide is dropped first so only one timer exists, and the panel hides 3 s
        // after the latest change.
        bar.removeCallbacks(this);
        bar.postDelayed(this, HIDE_DELAY_MS);
    }

    private void showTime() {
        timeView.setText(format(bar.getProgress()) + " / " + format(bar.getMax()));
    }

    /**
     * Hours do not wrap: 3725000 ms is 3725 s, shown as 01:02:05.
     */
    private static String format(long msec) {
        long s = msec / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
