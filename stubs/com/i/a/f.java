package com.i.a;

import android.util.Log;

/**
 * Stand-in for an obfuscated logging library; the real library is not served by any registry
 * here. Hands the message on to the host's {@link Log}; with arguments it is a format string.
 */
public class f {

    private static final String TAG = "f";

    public static void a(String message, Object... args) {
        Log.d(TAG, args.length == 0 ? message : String.format(message, args));
    }
}
