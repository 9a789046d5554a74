package com.nagasoft.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the VJPlayer (vjms) engine; the real library is a native engine not served by any
 * registry here. After {@link #start()} it reports the playable address to its {@link UrlChanged}
 * listener on the main thread: the address it was given with the http scheme ("vjms://host/x"
 * plays "http://host/x").
 */
public class VJPlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UrlChanged listener;
    private String url;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onUrlChanged("http" + url.substring(url.indexOf(':')));
            }
        }
    };

    public VJPlayer(UrlChanged listener) {
        this.listener = listener;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void start() {
        mainHandler.post(report);
    }

    /** A report not yet delivered is dropped. */
    public void stop() {
        mainHandler.removeCallbacks(report);
    }

    public void _release() {
        mainHandler.removeCallbacks(report);
        listener = null;
    }
}
