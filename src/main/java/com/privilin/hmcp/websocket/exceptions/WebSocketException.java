package com.privilin.hmcp.websocket.exceptions;

/**
 * A websocket that can't be connected (bad address, already connecting).
 */
public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
