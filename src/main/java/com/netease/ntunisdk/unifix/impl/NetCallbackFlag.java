/*
 * Holds a one-way flag for the whole process. Once activateRequestedFlag sets it,
 * isAlreadyRequested returns true from then on, and NetworkCallbackImpl then stops handling
 * capability changes.
 */
package com.netease.ntunisdk.unifix.impl;

import com.netease.ntunisdk.unifix.util.Logger2;

public final class NetCallbackFlag {

    /**
     * Volatile so that a set made on one thread is seen by the system network callbacks, which may
     * run on another thread.
     */
    private static volatile boolean requestedFlag = false;

    public static boolean isAlreadyRequested() {
        Logger2.debug("NetCallbackController", "alreadyRequested -> requestedFlag: "
                + requestedFlag);
        return requestedFlag;
    }

    public static void activateRequestedFlag() {
        Logger2.debug("NetCallbackController", "activateRequestedFlag ->");
        requestedFlag = true;
    }
}
