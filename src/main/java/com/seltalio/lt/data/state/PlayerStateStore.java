/*
 * Turns system broadcasts into three player callbacks through one BroadcastReceiver. The receiver
 * reads the listener fields each time a broadcast arrives, so listeners can be replaced at any
 * time. It is registered only from setNetworkListener, only once, and only when
 * PlayerActivity.appContext is already set; until then no callback fires, not even refresh or
 * save.
 */
package com.seltalio.lt.data.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.seltalio.lt.PlayerActivity;
import com.seltalio.lt.listener.callback.OnNetworkListener;
import com.seltalio.lt.listener.callback.OnRefreshListener;
import com.seltalio.lt.listener.callback.OnSaveListener;

/**
 * Holds the player's watchers. The network listener is called on every connectivity change
 * that does not report "no connectivity" (the current state delivered on registering is not a
 * change); the refresh listener when the clock, the date or the time zone is set (the current
 * programme changes); the save listener when the screen goes off. The store is made while the
 * activity is still being constructed, so it starts watching when the network listener is set,
 * on the activity {@link PlayerActivity#appContext}.
 */
public class PlayerStateStore {

    private OnNetworkListener networkListener;
    private OnRefreshListener refreshListener;
    private OnSaveListener saveListener;
    /**
     * Guards against a second registration; it stays false while appContext is null, so a later
     * setNetworkListener call tries again.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off is checked first; every other action in the filter except connectivity is
            // a time, date or time-zone change, which the next branch turns into a refresh.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (saveListener != null) {
                    saveListener.onSave();
                }
                return;
            }
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
                return;
            }
            // Skips the sticky broadcast replayed at registration and any change that reports no
            // network, so the listener only hears of a network that is present.
            if (isInitialStickyBroadcast()
                    || intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                return;
            }
            if (networkListener != null) {
                networkListener.onNetworkChanged();
            }
        }
    };

    public PlayerStateStore() {
    }

    public void setNetworkListener(OnNetworkListener listener) {
        networkListener = listener;
        Context context = PlayerActivity.appContext;
        if (!registered && context != null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // From API 33 the exported flag is passed explicitly; earlier versions take the
            // two-argument form with no flag.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            registered = true;
        }
    }

    public void setRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setSaveListener(OnSaveListener listener) {
        saveListener = listener;
    }
}
