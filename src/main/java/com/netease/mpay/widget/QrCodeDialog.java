package com.netease.mpay.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Polls the state of a shown QR code (or order) on the main thread: each round sends the request
 * the subclass builds and hands the answer to handleResponse, until that reports the state final
 * or the poll is stopped. A failed round is retried at the next interval; once the time set by
 * schedule has passed, polling stops and onUnknown is called.
 */
public abstract class QrCodeDialog<T> implements ResultCallback2<T> {
    protected final Activity context;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (running) {
                createRequest(QrCodeDialog.this).start();
            }
        }
    };
    private boolean running;
    private long deadline = -1;

    public QrCodeDialog(Activity activity, long pollingInterval) {
        this.context = activity;
        this.interval = pollingInterval;
    }

    public abstract Request2 createRequest(ResultCallback2 callback);

    /**
     * True when the answer is final and polling should stop.
     */
    public abstract boolean handleResponse(Object response);

    public void onDismiss() {
    }

    /**
     * Polling gives up after the given time from now.
     */
    public void schedule(long timeoutMillis) {
        deadline = SystemClock.elapsedRealtime() + timeoutMillis;
    }

    public void start() {
        running = true;
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(poll);
    }

    @Override
    public void onSuccess(T result) {
        if (!running) {
            return;
        }
        if (handleResponse(result)) {
            stop();
        } else {
            next();
        }
    }

    @Override
    public void onError(ErrorCode code, String message) {
        if (running) {
            next();
        }
    }

    private void next() {
        if (deadline >= 0 && SystemClock.elapsedRealtime() >= deadline) {
            stop();
            onDismiss();
            return;
        }
        handler.postDelayed(poll, interval);
    }
}
