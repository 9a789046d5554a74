/*
 * Offers two device checks through a lazily created shared instance. One checks the overlay
 * permission and may open the system settings page as a side effect. The other checks whether the
 * active network is connected.
 */
package com.seltalio.lt.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Device state checks (one shared instance).
 */
public class TimeUtil {

    private static TimeUtil instance;

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized TimeUtil getInstance() {
        if (instance == null) {
            instance = new TimeUtil();
        }
        return instance;
    }

    /**
     * True when this app may draw over other apps. When it may not, the system page that grants
     * it is opened and false is returned.
     */
    public boolean checkPermission(Context context) {
        // Below API 23 there is no runtime overlay grant to check, so true is returned at once.
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is added because the context passed in need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // no such page on this device
        }
        return false;
    }

    /**
     * True when a network connection is up.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as not connected.
        return info != null && info.isConnected();
    }
}
