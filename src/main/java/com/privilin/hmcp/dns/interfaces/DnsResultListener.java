package com.privilin.hmcp.dns.interfaces;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Gets the host-to-address map when a resolving pass is over.
 */
public interface DnsResultListener {
    void dnsAsyncResult(ConcurrentHashMap<String, String> result);
}
