package com.errors.report;

import android.util.Log;

/**
 * Stand-in for a crash/error reporting service; the real library is not served by any registry
 * here. A report is written to the host's log instead of being sent.
 */
public class ErrorReporter {

    public static void report(Exception e) {
        Log.e("ErrorReporter", "reported", e);
    }
}
