/*
 * Lazily creates one shared holder. Its public networkCallback field lets other code keep a
 * NetworkCallbackImpl reference, and getInstance logs on every call.
 */
package com.netease.ntunisdk.unifix.impl;

import com.netease.ntunisdk.unifix.util.Logger2;

public final class NetworkCallbackHelper {

    private static NetworkCallbackHelper instance = null;

    public NetworkCallbackImpl networkCallback = null;

    private NetworkCallbackHelper() {
        // Nothing
    }

    public static NetworkCallbackHelper getInstance() {
        Logger2.info("NetworkCallbackHelper", "getInstance");
        if (instance == null) {
            instance = new NetworkCallbackHelper();
        }
        return instance;
    }
}
