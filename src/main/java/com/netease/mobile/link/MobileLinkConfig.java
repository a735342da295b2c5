package com.netease.mobile.link;

import android.content.pm.ActivityInfo;

/** Settings of the link SDK for this run, set through MobileLink. */
public final class MobileLinkConfig {
    public static final String sdkVersion = "1.6.0";
    /** Host of the link service, without "https://". */
    public static String host = "mobile-link.example";
    public static String appKey = "";
    /** Skin channel: "default" means no skin. */
    public static String channel = "default";
    /** Signature hash a skin package must carry (none is trusted unless the host names it). */
    public static String buildHash = "";
    public static boolean enabled = false;
    public static int mode = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private MobileLinkConfig() {
    }
}
