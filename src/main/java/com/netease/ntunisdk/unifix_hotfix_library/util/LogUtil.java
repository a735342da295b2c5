package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.util.Log;

/**
 * Log of the hot-fix loader; debug and info lines only while isDebug is on.
 */
public class LogUtil {
    public static boolean isDebug = false;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
