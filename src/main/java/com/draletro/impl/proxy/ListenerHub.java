package com.draletro.impl.proxy;

import com.draletro.play.sdk.OnPlayErrorListener;
import com.draletro.play.sdk.OnPlayStatusListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extra status and error listeners (SDKInterceptor) that SDKProxy's bridges call after the primary
 * listener. One hub per process, so listeners added before the proxy exists are kept.
 */
public final class ListenerHub {

    public static final ListenerHub listeners = new ListenerHub();

    public final Map<OnPlayStatusListener, Object> statusListeners = new ConcurrentHashMap<>();

    public final Map<OnPlayErrorListener, Object> errorListeners = new ConcurrentHashMap<>();

    public static ListenerHub create() {
        return listeners;
    }
}
