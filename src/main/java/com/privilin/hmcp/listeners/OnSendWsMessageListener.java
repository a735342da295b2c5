package com.privilin.hmcp.listeners;

/**
 * Gets whether a message to the instance was delivered.
 */
public interface OnSendWsMessageListener {
    void sendWsMessageSuccess();

    void sendWsMessageFail(String message);
}
