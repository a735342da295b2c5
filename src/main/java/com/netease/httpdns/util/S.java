/*
 * Holds the SDK-wide logger tagged HttpDNS, plus the ids of its cross-process services:
 * observables for domain info and for server addresses, and a lock for requests.
 */
package com.netease.httpdns.util;

import com.netease.android.extension.log.NLogger;
import com.netease.android.extension.servicekeeper.service.ipc.lock.IPCLockServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.ipc.observable.IPCObservableServiceUniqueId;
import com.netease.httpdns.module.DomainInfo;
import com.netease.httpdns.provider.dal.model.DNSServer;

/**
 * The SDK's shared logger and the ids of the services it registers with the service keeper.
 */
public class S {
    /**
     * DNSServerManager, NetworkMonitor and NetworkUtil log their caught errors through this
     * logger.
     */
    public static final NLogger LOG = new NLogger("HttpDNS");

    public static class Service {
        public static final IPCObservableServiceUniqueId<DomainInfo> SUID_IPC_OBSERVABLE_DOMAINN_INFO =
                new IPCObservableServiceUniqueId<>("SUID_IPC_OBSERVABLE_DOMAIN_INFO");
        public static final IPCObservableServiceUniqueId<DNSServer> SUID_IPC_OBSERVABLE_SERVER_ADDRESS =
                new IPCObservableServiceUniqueId<>("SUID_IPC_OBSERVABLE_SERVER_ADDRESS");
        public static final IPCLockServiceUniqueId SUID_IPC_LOCK_REQUEST =
                new IPCLockServiceUniqueId("SUID_IPC_LOCK_REQUEST");
    }
}
