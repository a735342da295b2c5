package com.privilin.hmcp.dns.interfaces;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Gets the host-to-address map of an async DNS request on the main thread.
 */
public interface DnsAsyncCallBack {
    void dnsAsyncCallback(ConcurrentHashMap<String, String> result);
}
