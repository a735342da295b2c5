package com.privilin.hmcp.listeners;

/**
 * Gets the result of a network test (ping, route) the service asked for.
 */
public interface OnNetDiagnoseListener {
    void onResult(String result);
}
