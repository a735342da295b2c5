/*
 * Wraps Android Base64 with NO_WRAP so the encoded text has no line breaks; null passes through as
 * null in both directions.
 */
package com.netease.epay.sdk.base.util;

import android.util.Base64;

/**
 * Base64 (no line breaks) as the wallet server reads it.
 */
public class SdkBase64 {
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encode(byte[] data, int length) {
        // Encodes only the first length bytes of data.
        return data == null ? null : Base64.encodeToString(data, 0, length, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return text == null ? null : Base64.decode(text, Base64.NO_WRAP);
    }
}
