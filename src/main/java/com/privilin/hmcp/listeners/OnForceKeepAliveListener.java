package com.privilin.hmcp.listeners;

/**
 * Gets the service's answer to a keep-alive request.
 */
public interface OnForceKeepAliveListener {
    void onKeepAlive(boolean success, String message);
}
