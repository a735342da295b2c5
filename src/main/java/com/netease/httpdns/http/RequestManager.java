/*
 * Single entry point for GET resolve requests, which first asks FreezeManager whether requests are
 * allowed.
 */
package com.netease.httpdns.http;

import com.netease.httpdns.listener.RequestStatusListener;
import com.netease.httpdns.log.DNSLog;
import com.netease.httpdns.module.NAHttpEntity;

import java.util.Map;

/**
 * Sends resolve requests unless the service is frozen after repeated failures.
 */
public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public NAHttpEntity executeRequest(String url, Map<String, String> headers, RequestStatusListener listener) {
        // While frozen, the request is skipped and null is returned without calling the listener,
        // so callers must treat null as no answer.
        if (FreezeManager.getInstance().isHttpDnsFrozen()) {
            DNSLog.i("httpdns is frozen, request skipped: " + url);
            return null;
        }
        return HttpUtil.httpRequestWithGet(url, headers, listener);
    }
}
