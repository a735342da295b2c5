package com.privilin.hmcp.business;

import com.privilin.hmcp.utils.Utils;

/**
 * Decides which hosts of a URL may be swapped for a resolved address.
 */
public class HostCacheManager {

    private static final HostCacheManager INSTANCE = new HostCacheManager();

    public static HostCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * True for an IPv4 or IPv6 address literal.
     */
    public boolean ipCheck(String host) {
        return Utils.isIpv4Address(host) || Utils.isIpv6Address(host);
    }
}
