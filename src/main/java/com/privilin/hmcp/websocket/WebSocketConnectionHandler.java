package com.privilin.hmcp.websocket;

/**
 * Hears a websocket connection's events on the main thread; override what is needed.
 */
public class WebSocketConnectionHandler {

    public void onOpen() {
    }

    /** code is one of WebSocketConnection's CLOSE_* values. */
    public void onClose(int code, String reason) {
    }

    public void onMessage(String payload) {
    }

    public void onMessage(byte[] payload, boolean isBinary) {
    }
}
