/*
 * Keeps a process-wide map from host name to its latest DomainInfo and answers queries over it:
 * lookups, the entries due for refresh, the hosts behind an IP, and the hosts to resolve again
 * after a network change. Every method is static over one ConcurrentHashMap, so calls from any
 * thread see the same entries. The stored DomainInfo objects are handed out as they are, so a flag
 * set here, such as pending, is seen by every holder of that object.
 */
package com.netease.httpdns.cache;

import android.text.TextUtils;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.module.DomainInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The resolve results of this process, by host.
 */
public class DomainCacheManager {
    /**
     * ConcurrentHashMap rejects null keys and values, which is why every writer below checks the
     * host and the info first.
     */
    private static final Map<String, DomainInfo> CACHE = new ConcurrentHashMap<>();

    public static DomainInfo getDomainCache(String host) {
        return TextUtils.isEmpty(host) ? null : CACHE.get(host);
    }

    public static void setDomainCache(DomainInfo domainInfo) {
        // Keyed by the info's own host, whereas addDomainCache lets the caller choose a key that
        // may differ from it.
        if (domainInfo != null && !TextUtils.isEmpty(domainInfo.getHost())) {
            CACHE.put(domainInfo.getHost(), domainInfo);
        }
    }

    public static void addDomainCache(String host, DomainInfo domainInfo) {
        if (!TextUtils.isEmpty(host) && domainInfo != null) {
            CACHE.put(host, domainInfo);
        }
    }

    public static void removeDomainCache(String host) {
        if (!TextUtils.isEmpty(host)) {
            CACHE.remove(host);
        }
    }

    public static void clearDomainCache() {
        CACHE.clear();
    }

    public static boolean isDomainInBlackList(String domain) {
        return HttpDnsService.getInstance().getOptions().getBlackList().contains(domain);
    }

    /**
     * Hosts whose entry is near its end of life.
     */
    public static List<String> getAdventDomain() {
        List<String> hosts = new ArrayList<>();
        for (DomainInfo info : CACHE.values()) {
            // Entries still waiting on a race are left out, so a host is not queued again while
            // its ordering is unsettled.
            if (!info.isWaiting() && info.isAdvent()) {
                hosts.add(info.getHost());
            }
        }
        return hosts;
    }

    public static Set<String> getDomainFromIp(String ip) {
        Set<String> hosts = new HashSet<>();
        for (DomainInfo info : CACHE.values()) {
            // A match in any of the three lists counts, so an address added only by a merge still
            // maps back to its host.
            if (info.getIps().contains(ip) || info.getIpv6s().contains(ip) || info.getAvailableIps().contains(ip)) {
                hosts.add(info.getHost());
            }
        }
        return hosts;
    }

    /**
     * The hosts to resolve again after the network changed: those resolved on the previous network
     * and the pre-resolve domains the options name.
     */
    public static List<String> updateWhenNetworkChange(String preNetworkType) {
        // The set removes duplicates between the pre-resolve list and the cached hosts; the
        // returned list follows no particular order.
        Set<String> hosts = new HashSet<>(HttpDnsService.getInstance().getOptions().getPreResolveDomains());
        for (DomainInfo info : CACHE.values()) {
            if (TextUtils.equals(info.getNetworkType(), preNetworkType)) {
                hosts.add(info.getHost());
            }
        }
        return new ArrayList<>(hosts);
    }

    /**
     * Ends the races of entries fetched on the given network: they keep the order found so far.
     */
    public static void finishCurrentDomainScore(String networkType) {
        for (DomainInfo info : CACHE.values()) {
            if (info.isWaiting() && TextUtils.equals(info.getNetworkType(), networkType)) {
                info.setPending(false);
            }
        }
    }
}
