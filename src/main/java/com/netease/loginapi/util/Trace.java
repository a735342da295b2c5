/*
 * Sends every line to logcat at debug level under the tag URS, prefixed with the calling class's
 * simple name.
 */
package com.netease.loginapi.util;

import android.util.Log;

import com.netease.loginapi.NEConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

/** The login SDK's log, on while NEConfig.SDK_DEBUG is. */
public final class Trace {
    private static final String TAG = "URS";

    private Trace() {
    }

    /**
     * Ignores both arguments, so all levels and tags are on or off together with SDK_DEBUG.
     */
    public static boolean isLogoutEnabled(int level, Object tag) {
        return NEConfig.SDK_DEBUG;
    }

    public static void p(Class<?> from, String format, Object... args) {
        if (NEConfig.SDK_DEBUG) {
            // Skipping String.format when there are no arguments keeps a literal % from throwing.
            // For example, p(X.class, "100%") logs "X: 100%".
            Log.d(TAG, from.getSimpleName() + ": " + (args.length == 0 ? format : String.format(format, args)));
        }
    }

    public static void p(String format, Object... args) {
        p(Trace.class, format, args);
    }

    public static void pStack(Class<?> from, Throwable e) {
        p(from, "%s", simpleStackTrace(e));
    }

    public static String simpleStackTrace(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
