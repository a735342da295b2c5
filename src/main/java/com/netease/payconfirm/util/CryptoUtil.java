package com.netease.payconfirm.util;

import android.util.Base64;

/**
 * Hides the confirm SDK's stored keys from plain reading.
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
