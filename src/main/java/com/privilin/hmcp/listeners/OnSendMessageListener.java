package com.privilin.hmcp.listeners;

/**
 * Gets whether a message to the game was delivered, with the service's text.
 */
public interface OnSendMessageListener {
    void result(boolean success, String message);
}
