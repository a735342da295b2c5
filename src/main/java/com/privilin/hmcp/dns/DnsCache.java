/*
 * Keeps address lists per domain in two maps, one for IPv4 and one for IPv6. addIp, removeIp,
 * getIpListForHost and release are synchronized on the instance. This lock, not the
 * ConcurrentHashMap alone, guards the plain ArrayList values, which are changed in place. Readers
 * receive copies, so they never hold a list that a writer is changing.
 */
package com.privilin.hmcp.dns;

import android.text.TextUtils;

import com.privilin.hmcp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DnsCache {

    private final ConcurrentHashMap<String, ArrayList<String>> mIPV4Cache;
    private final ConcurrentHashMap<String, ArrayList<String>> mIPV6Cache;

    public DnsCache() {
        mIPV4Cache = new ConcurrentHashMap<>();
        mIPV6Cache = new ConcurrentHashMap<>();
    }

    /**
     * Null, empty or missing input is ignored. The domain's list is created on first use. Each
     * address must pass the Utils check for its family and is appended only if not already
     * present, keeping insertion order. Example: if the list is ["a"] and addIp is called with
     * ["a", "b"], the result is ["a", "b"], provided both pass the check. If every address fails
     * the check, an empty list remains registered for the domain.
     */
    public synchronized void addIp(DnsManager.DnsIpType ipType, String domain, List<String> ipList) {
        if (TextUtils.isEmpty(domain) || ipList == null || ipList.isEmpty()) {
            return;
        }

        ConcurrentHashMap<String, ArrayList<String>> ipCache = null;
        if (ipType == DnsManager.DnsIpType.IPV4) {
            ipCache = mIPV4Cache;
        } else if (ipType == DnsManager.DnsIpType.IPV6) {
            ipCache = mIPV6Cache;
        }

        ArrayList<String> listIpForHost = ipCache.get(domain);
        if (listIpForHost == null) {
            listIpForHost = new ArrayList<>();
            ipCache.put(domain, listIpForHost);
        }
        for (String ip : ipList) {
            if ((ipType == DnsManager.DnsIpType.IPV4 && !Utils.isIpv4Address(ip)) ||
                    (ipType == DnsManager.DnsIpType.IPV6 && !Utils.isIpv6Address(ip))) {
                continue;
            }

            if (!listIpForHost.contains(ip)) {
                listIpForHost.add(ip);
            }

        }

    }

    /**
     * Removes one address. When the last address goes, the domain entry is dropped, so later
     * lookups return null instead of an empty list.
     */
    public synchronized void  removeIp(DnsManager.DnsIpType ipType, String domain, String ip) {
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(ip)) {
            return;
        }
        ConcurrentHashMap<String, ArrayList<String>> ipCache = null;
        if (ipType == DnsManager.DnsIpType.IPV4) {
            ipCache = mIPV4Cache;
        } else if (ipType == DnsManager.DnsIpType.IPV6) {
           ipCache = mIPV6Cache;
        }

        ArrayList<String> listIpForHost = ipCache.get(domain);
        if (listIpForHost == null) {
            return;
        }
        listIpForHost.remove(ip);
        if (listIpForHost.isEmpty()) {
            ipCache.remove(domain);
        }

    }

    /**
     * Returns null for an empty domain or an unknown domain.
     */
    public synchronized List<String> getIpListForHost(DnsManager.DnsIpType ipType, String domain) {
        if (TextUtils.isEmpty(domain)) {
            return null;
        }

        ConcurrentHashMap<String, ArrayList<String>> ipCache = null;
        if (ipType == DnsManager.DnsIpType.IPV4) {
            ipCache = mIPV4Cache;
        } else if (ipType == DnsManager.DnsIpType.IPV6) {
            ipCache = mIPV6Cache;
        }

        // Returns a copy taken under this lock; later changes made by addIp or removeIp
        // do not show up in it.
        ArrayList<String> listIpForHost = ipCache.get(domain);
        return listIpForHost == null ? null : new ArrayList<>(listIpForHost);
    }

    /**
     * Empties both maps. The instance stays usable for later addIp calls.
     */
    public synchronized void release() {
        if (mIPV4Cache != null) {
            mIPV4Cache.clear();
        }

        if (mIPV6Cache != null) {
            mIPV6Cache.clear();
        }
    }

    @Override
    public String toString() {
        return "DnsCache{" +
                "mIPV4Cache=" + mIPV4Cache +
                ", mIPV6Cache=" + mIPV6Cache +
                '}';
    }
}
