package com.netease.epay.sdk.host;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.datac.ParamsPool;

/**
 * A debug build's check of the addresses the SDK talks to (the wallet API and the upload address):
 * each set one must name a host.
 */
public class HostChecker {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    /** What is wrong with the addresses, one line each; empty when all are fine. */
    public static String checkHost() {
        StringBuilder info = new StringBuilder();
        check(info, "api", HttpClient.baseUrl);
        check(info, "upload", ParamsPool.sentryURL);
        if (info.length() > 0 && appContext != null) {
            info.insert(0, appContext.getPackageName() + "\n");
        }
        return info.toString();
    }

    private static void check(StringBuilder info, String name, String url) {
        if (url != null && TextUtils.isEmpty(Uri.parse(url).getHost())) {
            info.append(name).append(": ").append(url).append('\n');
        }
    }
}
