/*
 * Wraps android.util.Log with a default tag, which is "NLogger" unless changed, and a debug flag.
 * Each logging method forwards to Log with either the default tag or an explicit one and returns
 * Log's int result.
 */
package com.netease.android.extension.log;

import android.util.Log;

import com.netease.android.extension.util.ELog;

public class NLogger {

    private boolean isDebug = false;
    private String defaultTag = "NLogger";

    public NLogger() {

    }

    public NLogger(String tag) {
        this.defaultTag = tag;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
        // Turning debug on also enables ELog's debug mode, but turning it off leaves ELog as it
        // was.
        if (this.isDebug) {
            ELog.setDebug(true);
        }
    }

    public void setDefaultTag(String tag) {
        this.defaultTag = tag;
    }

    /**
     * Only reports the flag: the i, w and e methods log whatever its value, so any gating is up to
     * the caller.
     */
    public boolean showLog() {
        return isDebug;
    }

    public int i(String msg) {
        return Log.i(defaultTag, msg);
    }

    public int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public int w(String msg) {
        return Log.w(defaultTag, msg);
    }

    public int w(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public int w(String msg, Throwable tr) {
        return Log.w(defaultTag, msg, tr);
    }

    public int e(String msg) {
        return Log.e(defaultTag, msg);
    }

    public int e(String msg, Throwable tr) {
        return Log.e(defaultTag, msg, tr);
    }

    public int e(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

}
