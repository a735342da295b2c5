/*
 * Supplies one lazily created Executor that runs each task on Android's main thread. A task runs
 * inline when the caller is already on the main looper; otherwise it is posted to a Handler bound
 * to that looper.
 */
package com.netease.ntunisdk.unifix.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor {
    private static volatile Executor executor;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Executor getExecutor() {
        // Double-checked locking on a volatile field builds the executor at most once, even when
        // several threads call this concurrently.
        if (executor == null) {
            synchronized (MainThreadExecutor.class) {
                if (executor == null) {
                    executor = (Runnable r)->{
                        runOnMainThread(r);
                    };
                }
            }
        }

        return executor;
    }

    private static void runOnMainThread(Runnable r) {
        // When the caller is already on the main thread, the task runs synchronously before
        // execute returns, rather than being queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
