/*
 * Stand-in for the Rocq analytics SDK's Logger (the SDK's missing class): writes the SDK's messages
 * to android.util.Log under one tag.
 */
package com.dq.rocq;

import android.util.Log;

public final class Logger {

    private static final String TAG = "RocqAnalytics";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
