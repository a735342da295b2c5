package com.netease.epay.sdk.base.api;

/**
 * The services a plug-in host hands to the SDK, by their interface. The SDK runs inside the host
 * app here (ControllerRouter.supportPluginMode is false), so no host registers any.
 */
public class ApiProxyManager {
    private static final ApiProxyManager INSTANCE = new ApiProxyManager();

    public static ApiProxyManager get() {
        return INSTANCE;
    }

    /** The service the host gave for the interface; none without a plug-in host. */
    public <T> T visit(Class<T> api) {
        return null;
    }
}
