package com.netease.loginapi;

import android.net.Uri;

/** The QR pre-authorisation URL of a scanned code (a URL itself, or the code the service issued). */
public final class UrlBuilder {
    private UrlBuilder() {
    }

    public static String build(String scanCode) {
        if (scanCode != null && (scanCode.startsWith("https://") || scanCode.startsWith("http://"))) {
            return scanCode;
        }
        return new Uri.Builder().scheme("https").authority(URSdk.host).path("/yd/sdk/qr/preauth")
                .appendQueryParameter("code", scanCode).build().toString();
    }
}
