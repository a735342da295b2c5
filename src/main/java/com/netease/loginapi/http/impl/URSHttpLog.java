package com.netease.loginapi.http.impl;

import com.netease.loginapi.util.Trace;

/** Logs each URL requested through an HttpDNS address while the SDK debugs. */
public final class URSHttpLog {
    private URSHttpLog() {
    }

    public static void addLog(String url) {
        Trace.p(URSHttpLog.class, "request: %s", url);
    }
}
