/*
 * Computes MD5 digests with MessageDigest and turns them into text through hex(), giving 32
 * lower-case hex characters for the 16 digest bytes.
 */
package com.netease.glfacedetect.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of a string or of a file's bytes.
 */
public class MD5Util {

    public static String getMD5Str(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return hex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any failure, including a null text, yields an empty string instead of an exception.
            return "";
        }
    }

    /**
     * Returns "" when the file can't be read.
     */
    public static String getStreamMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            // Hashes the file in 8 KB chunks, so the file is never held in memory whole.
            while ((count = in.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes from being sign-extended; %02x pads to two
            // digits, e.g. byte 10 becomes "0a".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
