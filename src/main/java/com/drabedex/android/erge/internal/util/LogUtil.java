/*
 * Writes messages to logcat under one fixed tag: debug at level D, log at level I.
 */
package com.drabedex.android.erge.internal.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "erge";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
