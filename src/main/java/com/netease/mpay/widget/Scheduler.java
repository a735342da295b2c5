package com.netease.mpay.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * Work that runs again and again on the main thread.
 */
public class Scheduler {

    /**
     * Starts when made: onTick runs on the main thread every nextInterval() milliseconds until
     * isFinished() answers true.
     */
    public abstract static class PollingTask implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public PollingTask() {
            handler.post(this);
        }

        protected abstract long nextInterval();

        protected abstract boolean isFinished();

        protected abstract void onTick();

        @Override
        public final void run() {
            if (isFinished()) {
                return;
            }
            onTick();
            handler.postDelayed(this, nextInterval());
        }
    }
}
