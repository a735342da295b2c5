package com.cloudgame.client.core;

import com.blankj.utilcode.util.LogUtils;

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtils.e("CrashHandler", t.getName(), e);
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
