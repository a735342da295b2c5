/*
 * Keeps DomainInfo results in step across processes through an IPC observable service. register
 * creates the service, subscribes a receiver that writes each incoming DomainInfo into
 * DomainCacheManager, and registers it with ResultNotifyService's shared controller.
 * notifyDomainInfo publishes a result through that service, and it does nothing until register has
 * run.
 */
package com.netease.httpdns.ipc;

import com.netease.android.extension.servicekeeper.service.ipc.observable.IPCDefaultObservableService;
import com.netease.android.extension.servicekeeper.service.ipc.observable.subscriber.IPCServiceSubscriber;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;
import com.netease.httpdns.cache.DomainCacheManager;
import com.netease.httpdns.module.DomainInfo;
import com.netease.httpdns.util.S;

/**
 * 处理DNS请求返回的域名
 */
public class DomainResultNotifyManager {

    private IPCDefaultObservableService<DomainInfo> domainResultNotifyService;

    public void register() throws Exception {
        domainResultNotifyService = new IPCDefaultObservableService<>(S.Service.SUID_IPC_OBSERVABLE_DOMAINN_INFO);
        domainResultNotifyService.subscribe(new IPCServiceSubscriber<DomainInfo>() {
            @Override
            public void onReceive(DomainInfo domainInfo, IPCRoute ipcRoute) {
                if (S.LOG.showLog()) {
                    S.LOG.i("[DomainResultNotifyManager]onReceive");
                }
                // Each received result overwrites the local domain cache, so every subscribed
                // process ends up with the same entry.
                DomainCacheManager.setDomainCache(domainInfo);
            }
        });
        ResultNotifyService.getInstance().getServiceKeeperController().register(domainResultNotifyService);
    }

    /**
     * The field is kept after unregistering, so a later notifyDomainInfo still reaches the now
     * unregistered service.
     */
    public void unregister() throws Exception {
        if (domainResultNotifyService != null) {
            ResultNotifyService.getInstance().getServiceKeeperController().unregister(domainResultNotifyService);
        }
    }

    public void notifyDomainInfo(DomainInfo domainInfo) {
        if (domainResultNotifyService != null) {
            domainResultNotifyService.sendOrDispatch(domainInfo);
        }
    }

    public IPCDefaultObservableService<DomainInfo> getDomainResultNotifyService() {
        return domainResultNotifyService;
    }
}
