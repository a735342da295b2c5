package com.draletro.play.sdk;

import com.draletro.impl.proxy.SDKProxy;

public final class APIFactory {

    /**
     * One player per process: the proxy that forwards into the loaded plugin.
     */
    public static synchronized ILightPlay createILightPlay() {
        if (SDKProxy.instance == null) {
            SDKProxy.instance = new SDKProxy();
        }
        return SDKProxy.instance;
    }
}
