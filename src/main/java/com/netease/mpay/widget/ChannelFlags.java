package com.netease.mpay.widget;

/**
 * The channel switches the game's login config hands on (LoginConfig.channelFlags), kept for the
 * process: bit 1 marks the login channels (the QR channel's badge, the login-channel check), bit 2
 * the QR login offer of the login view.
 */
public class ChannelFlags {
    private static volatile int flags;

    public static void apply(int value) {
        flags = value;
    }

    public static boolean isEnabled() {
        return (flags & 1) != 0;
    }

    public static boolean isQrLoginEnabled() {
        return (flags & 2) != 0;
    }
}
