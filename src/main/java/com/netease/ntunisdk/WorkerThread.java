package com.netease.ntunisdk;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The SDK's one background thread, for small jobs kept off the main thread.
 */
public final class WorkerThread {
    private static Handler handler;

    private WorkerThread() {
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("UniSDK Worker");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
