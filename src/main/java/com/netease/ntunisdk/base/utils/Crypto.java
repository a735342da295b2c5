package com.netease.ntunisdk.base.utils;

import java.net.URL;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The X-Client-Sign of SDK requests: HMAC-SHA256 (lowercase hex) under the game's key of the
 * method, the URL's path with its query, and the body.
 */
public final class Crypto {
    private Crypto() {
    }

    public static String getSignSrc(String method, String url, String body) throws Exception {
        URL parsed = new URL(url);
        String path = parsed.getPath() + (parsed.getQuery() == null ? "" : "?" + parsed.getQuery());
        return method + path + (body == null ? "" : body);
    }

    public static String hmacSHA256Signature(String key, String src) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(src.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
