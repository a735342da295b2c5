/*
 * Static pass-throughs to android.util.Base64 with no state or checks of their own: decoding takes
 * a String or bytes, and encoding gives bytes or a String.
 */
package com.netease.mpay.widget;

import android.util.Base64;

/**
 * Base64 through android.util.Base64, with the flags the caller passes.
 */
public class DataDecoder {
    /**
     * Malformed input makes android.util.Base64 throw IllegalArgumentException, which reaches the
     * caller unchanged.
     */
    public static byte[] decode(String data, int flags) {
        return Base64.decode(data, flags);
    }

    public static byte[] decode(byte[] data, int flags) {
        return Base64.decode(data, flags);
    }

    public static byte[] encode(byte[] data, int flags) {
        return Base64.encode(data, flags);
    }

    public static String encodeToString(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}
