/*
 * Launches SplashActivity after boot when the auto-start preference is on. Other broadcasts, or a
 * flag that is off or missing, do nothing.
 */
package com.seltalio.lt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the app ({@link SplashActivity}) when the device has booted and the settings row "auto
 * start" (setting "autoStart" of the file "live") is on; does nothing otherwise.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && context.getSharedPreferences("live", Context.MODE_PRIVATE).getBoolean("autoStart", false)) {
            // A receiver's context is not an activity, so the launch needs FLAG_ACTIVITY_NEW_TASK
            // to start in a new task.
            context.startActivity(new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
