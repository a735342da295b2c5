/*
 * Two-step lifecycle contract: initialize sets up, destroy tears down.
 */
package com.netease.android.extension.servicekeeper;

public interface SKLifecycle {
    void initialize();

    void destroy();
}
