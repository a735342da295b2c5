package com.netease.ntunisdk.core.httpdns;

import android.content.Context;
import android.net.Uri;

import com.netease.ntunisdk.core.network.ResolveDnsResult;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

/**
 * Second try for a host whose request failed: the host is resolved once more here and the retry
 * goes to that address. Each host is switched once.
 */
public final class HttpDnsAgent {
    private static final Set<String> SWITCHED = new HashSet<String>();
    private static volatile boolean initialized;

    private HttpDnsAgent() {
    }

    public static void initHttpDns(Context context, String apiKey) {
        initialized = context != null;
    }

    public static synchronized boolean switchDnsMode(Context context, String url) {
        String host = Uri.parse(url).getHost();
        return initialized && host != null && SWITCHED.add(host);
    }

    public static ResolveDnsResult resolveDnsResult(String url) {
        String host = Uri.parse(url).getHost();
        try {
            return new ResolveDnsResult(host, InetAddress.getByName(host).getHostAddress());
        } catch (Exception e) {
            return null;
        }
    }
}
