package com.tvbus.engine;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the TVBus P2P engine; the real library is a native engine not served by any
 * registry here. {@link #start(String)} reports "prepared" the way the app listens for it: a
 * "TVBUS_ONPREPARED" broadcast inside the app's own package, sent from the main thread. The
 * broadcast carries the engine's result as the string extra "result", a JSON object whose "hls"
 * is the playable address (the form handler message 103 reads). The stand-in derives that address
 * from the tvbus address by giving it the http scheme ("tvbus://host/x" plays
 * "http://host/x").
 */
public class TVCore {

    private static TVCore instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingReport;

    public static synchronized TVCore get() {
        if (instance == null) {
            instance = new TVCore();
        }
        return instance;
    }

    /** Starts the channel; the prepared report follows on the main thread. */
    public void start(String address) {
        cancelReport();
        final String hls = "http" + address.substring(address.indexOf(':'));
        pendingReport = new Runnable() {
            @Override
            public void run() {
                pendingReport = null;
                // The engine is not given a Context, so it broadcasts through the application.
                Context context = ActivityThread.currentApplication();
                Intent intent = new Intent("TVBUS_ONPREPARED");
                intent.setPackage(context.getPackageName());
                try {
                    intent.putExtra("result", new JSONObject().put("hls", hls).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                context.sendBroadcast(intent);
            }
        };
        mainHandler.post(pendingReport);
    }

    /** Stops the running channel: a prepared report not yet sent is dropped. */
    public static void stopPlay() {
        get().cancelReport();
    }

    private void cancelReport() {
        if (pendingReport != null) {
            mainHandler.removeCallbacks(pendingReport);
            pendingReport = null;
        }
    }
}
