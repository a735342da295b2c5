/*
 * Gates debug logging behind a volatile flag, so a call to enable from any thread takes effect for
 * later calls. Output goes to Log.d under one fixed tag, with the subtag in brackets, as in
 * "[Upload] sent".
 */
package com.telderex.analytics.utils;

import android.util.Log;

/**
 * Debug log of the analytics module; off until enabled.
 */
public class AnalyticsLogger {

    private static final String TAG = "YiKeAnalytics";
    private static volatile boolean sEnable;

    public static void enable(boolean enable) {
        sEnable = enable;
    }

    public static boolean isEnable() {
        return sEnable;
    }

    public static void d(String subTag, String msg) {
        if (sEnable) {
            Log.d(TAG, "[" + subTag + "] " + msg);
        }
    }
}
