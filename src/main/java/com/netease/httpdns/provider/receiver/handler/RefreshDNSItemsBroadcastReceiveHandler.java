package com.netease.httpdns.provider.receiver.handler;

import com.netease.httpdns.cache.DomainCacheManager;
import com.netease.httpdns.provider.receiver.request.RefreshDNSItemsBroadcastRequest;

/**
 * Drops this process's cached results for the named hosts, so the next lookup asks again.
 */
public class RefreshDNSItemsBroadcastReceiveHandler implements IReceiveHandler<RefreshDNSItemsBroadcastRequest> {
    @Override
    public void handle(RefreshDNSItemsBroadcastRequest request) {
        DomainCacheManager.removeDomainCache(request.getHost());
        for (String host : request.getHosts()) {
            DomainCacheManager.removeDomainCache(host);
        }
    }
}
