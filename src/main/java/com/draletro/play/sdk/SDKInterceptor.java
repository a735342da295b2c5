/*
 * Registers status and error listeners by putting each one as a key, with a new placeholder Object
 * as its value, into the maps held by ListenerHub.listeners.
 */
package com.draletro.play.sdk;

import com.draletro.impl.proxy.ListenerHub;

public class SDKInterceptor {

    public static void addStatusListener(OnPlayStatusListener listener) {
        ListenerHub.listeners.statusListeners.put(listener, new Object());
    }

    public static void addErrorListener(OnPlayErrorListener listener) {
        ListenerHub.listeners.errorListeners.put(listener, new Object());
    }

}
