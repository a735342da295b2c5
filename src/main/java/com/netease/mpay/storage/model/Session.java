package com.netease.mpay.storage.model;

/**
 * A login session of a channel account that still has a security message to show once.
 */
public class Session {
    private boolean pending;

    public Session(boolean pending) {
        this.pending = pending;
    }

    public boolean isAvailable() {
        return pending;
    }

    public void consume() {
        pending = false;
    }
}
