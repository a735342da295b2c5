package com.telderex.inner.utils;

import android.util.Log;

/**
 * Log of the inner (one-install) module; off until enabled.
 */
public class LogUtil {

    private static final String TAG = "YIKE.Inner";
    private static volatile boolean sEnable;

    public static void enable(boolean enable) {
        sEnable = enable;
    }

    public static void d(String subTag, String msg) {
        if (sEnable) {
            Log.d(TAG, "[" + subTag + "] " + msg);
        }
    }
}
