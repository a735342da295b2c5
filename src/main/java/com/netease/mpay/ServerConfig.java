package com.netease.mpay;

/**
 * The process-wide settings the game hands to the SDK at init (see MpayApi): server mode, debug and
 * sandbox switches, the locale mode and the tags sent with requests.
 */
public class ServerConfig {
    public static boolean isDebug = false;
    public static boolean isSandbox = false;
    public static boolean isOverseas = false;
    public static boolean isAutoLogin = false;
    public static boolean isGuestMode = false;
    public static boolean isPrivacyAccepted = false;
    public static boolean isSecureChannel = true;
    public static String secretKey = null;
    public static String serviceHost = null;
    public static String productTag = null;
    public static String channelTag = null;
    public static int retryCount = 0;
    public static AppLocale accountManager = null;
    private static int serverMode = 0;

    public static int getServerMode() {
        return serverMode;
    }

    public static void setServerMode(int mode) {
        serverMode = mode;
    }

    public static void resetServerMode() {
        serverMode = 0;
    }
}
