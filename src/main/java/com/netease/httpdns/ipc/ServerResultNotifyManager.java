/*
 * Shares DNS server addresses across processes through an IPC observable service tied to
 * ResultNotifyService's controller. register subscribes a receiver and registers the service.
 * notifyServerAddress publishes a DNSServer, and it does nothing until register has run. Each
 * received server is saved into ServerCacheManager, and only a successful save signals
 * HttpDnsRequestManager that the server request succeeded.
 */
package com.netease.httpdns.ipc;

import com.netease.android.extension.servicekeeper.service.ipc.observable.IPCDefaultObservableService;
import com.netease.android.extension.servicekeeper.service.ipc.observable.subscriber.IPCServiceSubscriber;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;
import com.netease.httpdns.cache.ServerCacheManager;
import com.netease.httpdns.provider.dal.model.DNSServer;
import com.netease.httpdns.request.HttpDnsRequestManager;
import com.netease.httpdns.util.S;

/**
 * 处理DNS请求返回的服务器地址
 */
public class ServerResultNotifyManager {

    private IPCDefaultObservableService<DNSServer> serverResultNotifyService;

    public void register() throws Exception {
        serverResultNotifyService = new IPCDefaultObservableService<>(S.Service.SUID_IPC_OBSERVABLE_SERVER_ADDRESS);
        serverResultNotifyService.subscribe(new IPCServiceSubscriber<DNSServer>() {
            @Override
            public void onReceive(DNSServer dnsServer, IPCRoute ipcRoute) {
                if (S.LOG.showLog()) {
                    S.LOG.i("[ServerResultNotifyManager]onReceive");
                }
                handleServerResult(dnsServer);
            }
        });
        ResultNotifyService.getInstance().getServiceKeeperController().register(serverResultNotifyService);
    }

    private void handleServerResult(DNSServer dnsServer) {
        // The save result decides whether success is signalled. A server the cache does not accept
        // leaves the request manager unchanged.
        boolean result = ServerCacheManager.getInstance().saveDnsServer(dnsServer);
        if (result) {
            HttpDnsRequestManager.getInstance().serverRequestSuccess();
        }
    }


    public void unregister() throws Exception {
        // The service field is not cleared, so later notifyServerAddress calls still go to the
        // unregistered service.
        if (serverResultNotifyService != null) {
            ResultNotifyService.getInstance().getServiceKeeperController().unregister(serverResultNotifyService);
        }
    }

    public void notifyServerAddress(DNSServer dnsServer) {
        if (serverResultNotifyService != null) {
            serverResultNotifyService.sendOrDispatch(dnsServer);
        }
    }

    public IPCDefaultObservableService<DNSServer> getServerResultNotifyService() {
        return serverResultNotifyService;
    }
}
