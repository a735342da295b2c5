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
    /**
     * Hash of the certificate that signs the maker's skin packages, fixed in the maker's build of
     * the SDK; the tree holds neither it nor a skin package and no caller names one, so every skin
     * package is refused (README).
     */
    public static String buildHash = "";
    public static boolean enabled = false;
    public static int mode = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private MobileLinkConfig() {
    }
}
