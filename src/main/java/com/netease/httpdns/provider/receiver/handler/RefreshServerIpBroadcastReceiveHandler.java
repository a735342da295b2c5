/*
 * Handles a server refresh broadcast in two steps: it drops every cached server address in this
 * process, then starts a new server-list request with argument 0.
 */
package com.netease.httpdns.provider.receiver.handler;

import com.netease.httpdns.cache.ServerCacheManager;
import com.netease.httpdns.provider.receiver.request.RefreshServerIpBroadcastRequest;
import com.netease.httpdns.request.HttpDnsRequestManager;

/**
 * Drops this process's server list and asks for it again.
 */
public class RefreshServerIpBroadcastReceiveHandler implements IReceiveHandler<RefreshServerIpBroadcastRequest> {
    @Override
    public void handle(RefreshServerIpBroadcastRequest request) {
        ServerCacheManager.getInstance().clearAllServerAddress();
        HttpDnsRequestManager.getInstance().serverRequest(0);
    }
}
