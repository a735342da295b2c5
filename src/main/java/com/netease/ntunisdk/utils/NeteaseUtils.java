package com.netease.ntunisdk.utils;

import com.netease.ntunisdk.base.SdkMgr;

import java.security.MessageDigest;

public final class NeteaseUtils {
    private NeteaseUtils() {
    }

    /** Whether the game logs in through the netease channel. */
    public static boolean isNeteaseChannel() {
        return "netease".equals(SdkMgr.getInst().getChannel());
    }

    /** MD5 of the bytes, lowercase hex. */
    public static String stringMD5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
