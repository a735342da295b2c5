package com.netease.epay.sdk.base.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The services handed to the SDK, by their interface (the bind screens register the URS service
 * before each use).
 */
public class ApiProxyManager {
    private static final ApiProxyManager INSTANCE = new ApiProxyManager();
    private final Map<Class<?>, Object> services = new HashMap<>();

    public static ApiProxyManager get() {
        return INSTANCE;
    }

    public synchronized <T> void register(Class<T> api, T service) {
        services.put(api, service);
    }

    /** The service registered for the interface; null when none is. */
    public synchronized <T> T visit(Class<T> api) {
        return api.cast(services.get(api));
    }
}
