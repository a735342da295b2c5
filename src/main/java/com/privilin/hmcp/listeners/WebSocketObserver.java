package com.privilin.hmcp.listeners;

import com.privilin.hmcp.business.WebSocketManager;

/**
 * Watches one of the SDK's websockets: its state changes and text messages.
 */
public interface WebSocketObserver {
    void onObserver(WebSocketManager.WebSocketType type, int state);
    void onMessage(WebSocketManager.WebSocketType type, String msg);
}
