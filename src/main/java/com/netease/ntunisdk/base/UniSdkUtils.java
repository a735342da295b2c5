/*
 * Sends the SDK's log lines to Android's Log at four levels; String.valueOf turns a null message
 * into "null" before Log gets it.
 */
package com.netease.ntunisdk.base;

import android.util.Log;

/**
 * Log lines of the SDK and its channels.
 */
public final class UniSdkUtils {
    private UniSdkUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
