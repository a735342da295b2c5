package com.netease.mpay.widget.httpdns;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses fetched for one host, which of them is in use, and whether requests go to the
 * address (useIp) or through the system resolver.
 */
public class DnsHostInfo {
    static final long TTL_MILLIS = 10 * 60 * 1000L;

    public final String host;
    public boolean useIp;
    public boolean fetched;
    List<String> ips = new ArrayList<String>();
    int index;
    long fetchTime;

    DnsHostInfo(String host) {
        this.host = host;
    }

    public boolean hasNextIp() {
        return index + 1 < ips.size();
    }

    public boolean needsRefresh() {
        return !fetched || ips.isEmpty() || System.currentTimeMillis() - fetchTime > TTL_MILLIS;
    }

    String currentIp() {
        return index < ips.size() ? ips.get(index) : null;
    }
}
