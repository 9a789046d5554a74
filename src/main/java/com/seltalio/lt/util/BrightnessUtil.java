/*
 * Maps a 0–255 brightness level onto the window attribute's 0–1 scale and applies it to one
 * activity's window only.
 */
package com.seltalio.lt.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Screen brightness of one activity's window.
 */
public class BrightnessUtil {

    /**
     * Sets the window brightness; value runs from 0 (darkest) to 255 (brightest).
     */
    public static void setBrightness(Activity activity, int value) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The value is clamped before dividing; e.g. 300 becomes 255 and gives 1.0, while 128
        // gives about 0.502.
        params.screenBrightness = Math.max(0, Math.min(255, value)) / 255f;
        activity.getWindow().setAttributes(params);
    }
}
