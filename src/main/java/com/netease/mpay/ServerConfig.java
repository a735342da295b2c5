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

    /**
     * The permissions every login asks for; a game's own items are added to a copy.
     */
    public static final java.util.ArrayList<com.netease.mpay.widget.PermissionUtils.PermissionItem> permissionItems =
            new java.util.ArrayList<com.netease.mpay.widget.PermissionUtils.PermissionItem>();

    /**
     * The mobile number and carrier of this device when known without a prefetch.
     */
    public static com.netease.mpay.task.QuickLoginPrefetchTask.PrefetchData currentPlatform = null;

    /**
     * Login types the cloud-trade (CBG) login does not offer: guest accounts, which live on this
     * device only.
     */
    public static final java.util.List<Integer> platformIdsA = java.util.Collections.singletonList(2);

    /**
     * The platform the server forces for MuMu emulator logins (the login config's switch).
     */
    public static class ForcedPlatform {
        public static final int MUMU = 2;
        private static boolean forced;

        public static void setForcedMuMuPlatform(boolean enabled) {
            forced = enabled;
        }

        public static boolean isForcedMuMuEnabled() {
            return forced;
        }

        public static int getForcedMuMuPlatform() {
            return MUMU;
        }

        public static boolean isSet() {
            return isForcedMuMuEnabled();
        }

        public static int get() {
            return getForcedMuMuPlatform();
        }
    }
}
