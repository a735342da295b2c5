/*
 * Maps WebSocket connection state changes onto a two-method callback: state 1 calls onOpen and
 * every other state calls onClose. Messages are ignored, and release clears the callback so later
 * state changes are dropped.
 */
package com.privilin.hmcp.cloud.video.observer;

import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.listeners.WebSocketObserver;

/**
 * WebSocket Open的监听处理
 */
public class WebSocketOpenObserver implements WebSocketObserver {

    private WebSocketStateCallback mWebSocketStateCallback;

    public WebSocketOpenObserver(WebSocketStateCallback webSocketStateCallback) {
        this.mWebSocketStateCallback = webSocketStateCallback;
    }

    @Override
    public void onObserver(WebSocketManager.WebSocketType type, int state) {
        if (this.mWebSocketStateCallback != null) {
            // For example, a state of 0 or 2 is treated as closed.
            if (state == 1) {
                this.mWebSocketStateCallback.onOpen();
            } else {
                this.mWebSocketStateCallback.onClose();
            }
        }
    }

    @Override
    public void onMessage(WebSocketManager.WebSocketType type, String msg) {

    }

    public void release() {
        this.mWebSocketStateCallback = null;
    }

    public interface WebSocketStateCallback {
        void onOpen();

        void onClose();
    }
}
