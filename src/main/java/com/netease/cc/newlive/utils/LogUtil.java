/*
 * Gates console logging and file logging by two separate flags; each enable call also passes its
 * flag to the native layer. The one-argument overloads use the fixed tag "CCVideo". LOGF sends
 * lines through UtilMgr under the tag "NCL" and does nothing until enableLog2File(true).
 */
package com.netease.cc.newlive.utils;

import android.util.Log;

public class LogUtil {

    /**
     * Both flags start false, so nothing is logged until they are enabled.
     */
    private static boolean enabled = false;
    private static boolean fileLogEnabled = false;

    /**
     * Calls a native method, so the library behind NativeUtil must be loaded first, or the call
     * throws UnsatisfiedLinkError.
     */
    public static void enableLog(boolean enabled) {
        LogUtil.enabled = enabled;
        NativeUtil.enableLog(enabled);
    }

    public static void enableLog2File(boolean enabled) {
        LogUtil.fileLogEnabled = enabled;
        NativeUtil.enableLog2File(enabled);
    }

    public static void LOGV(String message) {
        if (enabled) {
            Log.v("CCVideo", message);
        }
    }

    public static void LOGD(String message) {
        if (enabled) {
            Log.d("CCVideo", message);
        }
    }

    public static void LOGI(String message) {
        if (enabled) {
            Log.i("CCVideo", message);
        }
    }

    public static void LOGW(String message) {
        if (enabled) {
            Log.w("CCVideo", message);
        }
    }

    public static void LOGE(String message) {
        if (enabled) {
            Log.e("CCVideo", message);
        }
    }

    /**
     * Depends only on fileLogEnabled, so file logging works even when console logging is off.
     */
    public static void LOGF(String message) {
        if (fileLogEnabled) {
            UtilMgr.log2File("NCL", message);
        }
    }

    public static void LOGV(String tag, String message) {
        if (enabled) {
            Log.v(tag, message);
        }
    }

    public static void LOGD(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void LOGI(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void LOGW(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    public static void LOGE(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    /**
     * The tag is folded into the text because the file tag is always "NCL": ("HttpUtils", "x")
     * writes "HttpUtils x".
     */
    public static void LOGF(String tag, String message) {
        if (fileLogEnabled) {
            UtilMgr.log2File("NCL", tag + " " + message);
        }
    }

}
