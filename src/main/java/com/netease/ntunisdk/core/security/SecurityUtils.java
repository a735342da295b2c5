/*
 * MD5 hashing and lower-case hex output.
 */
package com.netease.ntunisdk.core.security;

import java.security.MessageDigest;

public final class SecurityUtils {
    private SecurityUtils() {
    }

    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            // MD5 is an algorithm every Java platform must provide, so this only wraps the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    public static String hexlify(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // & 0xFF keeps negative bytes positive, so byte -1 prints as ff rather than a
            // sign-extended value.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
