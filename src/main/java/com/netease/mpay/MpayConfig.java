package com.netease.mpay;

/**
 * What the game sets for the SDK at MpayApi.init: the mpay server (scheme://host[:port], the
 * built-in server when empty), the screen orientation of the SDK pages, and debug/sandbox modes.
 */
public class MpayConfig implements java.io.Serializable {
    private static UserProtocolCallback userProtocolCallback;

    public String serverUrl;
    public int mScreenOrientation = -1;
    public boolean debug;
    public boolean sandbox;

    public MpayConfig() {
    }

    public MpayConfig(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public static UserProtocolCallback getUserProtocolCallback() {
        return userProtocolCallback;
    }

    public static void setUserProtocolCallback(UserProtocolCallback callback) {
        userProtocolCallback = callback;
    }
}
