/*
 * Mutable state for one resolve request, filled through setters: the domains to resolve, the
 * status listener, whether IPv6 is wanted, and the servers tried so far.
 */
package com.netease.httpdns.request;

import com.netease.httpdns.listener.RequestStatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One resolve request: its domains, the servers already tried, and the IP family to use.
 */
public class DomainRequestTask {
    private List<String> domains;
    private RequestStatusListener listener;
    private boolean ipv6Request;
    /**
     * Grows through addUsedServerAddress, which keeps duplicates. getUsedServerList returns this
     * list itself, not a copy, so callers see later additions.
     */
    private final List<String> usedServerList = new ArrayList<>();

    public List<String> getDomains() {
        return domains;
    }

    public void setDomains(List<String> domains) {
        this.domains = domains;
    }

    public RequestStatusListener getListener() {
        return listener;
    }

    public void setListener(RequestStatusListener listener) {
        this.listener = listener;
    }

    public boolean isIpv6Request() {
        return ipv6Request;
    }

    public void setIpv6Request(boolean ipv6Request) {
        this.ipv6Request = ipv6Request;
    }

    public List<String> getUsedServerList() {
        return usedServerList;
    }

    public void addUsedServerAddress(String server) {
        usedServerList.add(server);
    }
}
