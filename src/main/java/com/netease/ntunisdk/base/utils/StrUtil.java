/*
 * Tells whether text, after all whitespace is removed, is standard padded Base64; null gives false
 * and "" gives true.
 */
package com.netease.ntunisdk.base.utils;

import java.util.regex.Pattern;

public final class StrUtil {
    private static final Pattern BASE64 = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");

    private StrUtil() {
    }

    public static boolean isBase64(String text) {
        return text != null && BASE64.matcher(text.replaceAll("\\s", "")).matches();
    }
}
