package com.privilin.hmcp.business;

import com.privilin.hmcp.listeners.WebSocketObserver;

/**
 * The SDK's websockets as its helpers use them: state, sending and observing by type.
 */
public interface IWebSocket {

    boolean isConnect(WebSocketManager.WebSocketType type);

    void sendTextMessage(WebSocketManager.WebSocketType type, String message);

    void addObserver(WebSocketManager.WebSocketType type, WebSocketObserver observer);

    void removeObserver(WebSocketManager.WebSocketType type, WebSocketObserver observer);
}
