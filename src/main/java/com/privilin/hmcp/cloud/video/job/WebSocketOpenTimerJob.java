/*
 * Fires a WebSocket-open timeout: when run executes and cancel has not been called, it calls
 * onTimeOut on the callback. cancel sets the flag and drops the callback, so a run after it
 * returns without calling anything.
 */
package com.privilin.hmcp.cloud.video.job;

import com.privilin.hmcp.utils.LogUtils;

/**
 * WebSocket连接超时机制
 */
public class WebSocketOpenTimerJob implements Runnable {
    private static final String TAG = WebSocketOpenTimerJob.class.getSimpleName();

    private WebSocketOpenTimerCallback mWebSocketOpenTimerCallback;
    private boolean cancel;

    public WebSocketOpenTimerJob(WebSocketOpenTimerCallback webSocketOpenTimerCallback) {
        this.mWebSocketOpenTimerCallback = webSocketOpenTimerCallback;
    }

    @Override
    public void run() {
        if (this.cancel) {
            return;
        }

        if (this.mWebSocketOpenTimerCallback != null) {
            this.mWebSocketOpenTimerCallback.onTimeOut();
        }
        // Logged even when no callback is set.
        LogUtils.d(TAG, "download-file: web-socket open timer time out");
    }


    public void cancel() {
        this.cancel = true;
        this.mWebSocketOpenTimerCallback = null;
        LogUtils.d(TAG, "download-file: web-socket open timer job cancel");
    }

    public interface WebSocketOpenTimerCallback {
        void onTimeOut();
    }
}
