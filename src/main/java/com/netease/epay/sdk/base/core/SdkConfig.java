package com.netease.epay.sdk.base.core;

/**
 * Build-time switches of the SDK.
 */
public class SdkConfig {
    public static boolean isLogEnable = false;
    /** The API base URL points at a test server. */
    private static boolean testUrl = false;

    public static boolean isTestUrl() {
        return testUrl;
    }
}
