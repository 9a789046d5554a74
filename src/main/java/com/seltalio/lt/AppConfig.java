/*
 * Turns a release of the time-shift seek bar into a time-range string for an OnSeekListener.
 * onSeeking and onStartTrackingTouch do nothing while the user drags. Only onStopTrackingTouch
 * reads the bar's progress as seconds into the day of PlayerActivity.startDate and passes the
 * result on. A listener must be set first, or releases are ignored.
 */
package com.seltalio.lt;

import com.seltalio.lt.common.OnSeekListener;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Listens to the time-shift seek bar, whose progress is the seconds since midnight of
 * {@link PlayerActivity#startDate}. When the user lets go of the bar, the chosen time is handed
 * to the listener as "&lt;start yyyyMMdd&gt;&lt;HHmmss&gt;-&lt;now yyyyMMddHHmmss&gt;", the form
 * PlayerActivity.updateProgress builds.
 */
public class AppConfig implements OnSeekChangeListener {

    private final IndicatorSeekBar seekBar;
    private OnSeekListener listener;

    public AppConfig(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void setListener(OnSeekListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSeeking(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        // the time is taken when the user lets go
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        // the time is taken when the user lets go
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        if (listener == null) {
            return;
        }
        // Falls back to the bar given at construction when the callback passes none.
        IndicatorSeekBar bar = seekBar != null ? seekBar : this.seekBar;
        Date start = PlayerActivity.startDate != null ? PlayerActivity.startDate : new Date();
        int seconds = bar.getProgress();
        // Splits the seconds into hours, minutes and seconds: progress 3725 gives 1 h, 2 min and 5
        // s, so "010205". Locale.US keeps the digits ASCII.
        String hms = String.format(Locale.US, "%02d%02d%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        String stime = new SimpleDateFormat("yyyyMMdd").format(start) + hms
                + "-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        listener.onSeek(stime);
    }
}
