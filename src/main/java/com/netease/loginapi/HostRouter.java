package com.netease.loginapi;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The login service's hosts: which may be resolved through HttpDNS, the backup (BGP) host, and the
 * address each host last answered on.
 */
public final class HostRouter {
    public static final String BGP_DOMAIN = "sdk2.login.example";
    public static final String DEFAULT_HOST = "sdk2.login.example";
    private static final String[] HTTPDNS_HOSTS = {"sdk.login.example", "sdk2.login.example", "sdk-v6.login.example"};

    public static final ConcurrentHashMap<String, String> hostIpCache = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, HostLookupResult> lookups = new ConcurrentHashMap<>();
    private static volatile HostLookupResult lastLookup;

    private HostRouter() {
    }

    public static final class HostLookupResult {
        public final String host;
        public volatile String ip;

        HostLookupResult(String host, String ip) {
            this.host = host;
            this.ip = ip;
        }

        public boolean matches(String domain) {
            return host != null && (host.equals(domain) || host.endsWith("." + domain));
        }
    }

    public static boolean isHttpDnsEligible(String host) {
        for (String h : HTTPDNS_HOSTS) {
            if (h.equals(host)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBgpHost(String host) {
        return DEFAULT_HOST.equals(host);
    }

    /** The record of the host (one per host), with the address it last answered on. */
    public static HostLookupResult lookup(String host) {
        HostLookupResult result = lookups.get(host);
        if (result == null) {
            result = new HostLookupResult(host, hostIpCache.get(host));
            HostLookupResult earlier = lookups.putIfAbsent(host, result);
            if (earlier != null) {
                result = earlier;
            }
        }
        return result;
    }

    public static HostLookupResult getLastLookup() {
        return lastLookup;
    }

    /** The host answered on the address: later requests try it first. */
    public static void recordHostIp(String host, String ip) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ip)) {
            return;
        }
        hostIpCache.put(host, ip);
        HostLookupResult result = lookup(host);
        result.ip = ip;
        lastLookup = result;
    }
}
