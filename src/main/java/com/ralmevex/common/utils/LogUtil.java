/*
 * Static logging wrapper over android.util.Log that is silent until enable(true) is called,
 * because sEnable defaults to false. Each message is prefixed with a sub-tag and suffixed with the
 * calling class's simple name and line number, found from the current thread's stack. All levels
 * share one global tag, which setTag can replace.
 */
package com.ralmevex.common.utils;

import android.util.Log;

import java.util.Formatter;

/**
  * Log tools.
  *
  */
public class LogUtil {
    private static String TAG_APP = "YIKE.Log";
    private static boolean sEnable;

    public static void setTag(String tag) {
        TAG_APP = tag;
    }

    public static void enable(boolean enable) {
        sEnable = enable;
    }

    public static void v(String subTag, String msg) {
        if (logEnable()) {
            // Output looks like "[sub] msg(Foo.java:42)" under the global tag.
            android.util.Log.v(getTag(), buildLogMsg(subTag, msg));
        }
    }

    public static void d(String subTag, String msg) {
        if (logEnable()) {
            android.util.Log.d(getTag(), buildLogMsg(subTag, msg));
        }
    }

    public static void i(String subTag, String msg) {
        if (logEnable()) {
            android.util.Log.i(getTag(), buildLogMsg(subTag, msg));
        }
    }

    public static void w(String subTag, String msg) {
        if (logEnable()) {
            Log.w(getTag(), buildLogMsg(subTag, msg));
        }
    }

    public static void e(String subTag, String msg) {
        if (logEnable()) {
            android.util.Log.e(getTag(), buildLogMsg(subTag, msg));
        }
    }

    public static void e(String subTag, String msg, Throwable tr) {
        if (logEnable()) {
            android.util.Log.e(getTag(), buildLogMsg(subTag, msg), tr);
        }
    }

    public static void wtf(String subTag, String msg) {
        if (logEnable()) {
            android.util.Log.wtf(getTag(), buildLogMsg(subTag, msg));
        }
    }

    private static boolean logEnable() {
        return sEnable;
    }

    private static String buildLogMsg(String subTag, String msg) {
        String location = "";
        try {
            // frame of the code that called the public log method
            StackTraceElement st = Thread.currentThread().getStackTrace()[4];
            String caller = st.getClassName();
            String[] callers = caller.split("\\.");
            if (callers.length > 0) {
                // Keeps only the simple class name; for example, "a.b.Foo$1" first becomes
                // "Foo$1".
                caller = callers[callers.length - 1];
            }
            if (caller.contains("$")) {
                // Strips the inner or anonymous class suffix, so "Foo$1" becomes "Foo", matching
                // the source file name.
                caller = caller.split("\\$")[0];
            }
            Formatter formatter = new Formatter();
            try {
                location = formatter.format("(%s.java:%d)",
                                            caller,
                                            st.getLineNumber()).toString();
            } finally {
                // Closes the Formatter even when formatting throws.
                formatter.close();
            }
        } catch (Exception e) {
            // Any failure while finding the caller leaves location empty, so the message is still
            // logged without it.
            e.printStackTrace();
        }
        return "[" + subTag + "] " + msg + location;
    }

    private static String getTag() {
        return TAG_APP;
    }
}
