package com.privilin.hmcp.listeners;

/**
 * Hears the keep-alive requests' results and their end.
 */
public interface OnRequestAliveListener {
    void onRequestAliveResult(boolean success, String msg);

    void onStopAliveResult(boolean success, String msg);

    void onKeepAliveTimeUp();
}
