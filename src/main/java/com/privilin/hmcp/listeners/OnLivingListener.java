package com.privilin.hmcp.listeners;

/**
 * Hears whether a live broadcast started or stopped.
 */
public interface OnLivingListener {
    void start(boolean success, String msg);

    void stop(boolean success, String msg);
}
