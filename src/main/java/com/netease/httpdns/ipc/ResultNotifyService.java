/*
 * Process-wide singleton that coordinates cross-process notification of DNS results and request
 * locking. start() first tears down any earlier state, then initializes a shared
 * ServiceKeeperController and creates and registers server and domain notify managers and a lock
 * manager. The notify, try and release methods forward to those managers and do nothing before
 * start, because the fields are still null. destroy unregisters them and destroys the controller,
 * logging errors instead of throwing.
 */
package com.netease.httpdns.ipc;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.controller.ServiceKeeperController;
import com.netease.android.extension.usage.NLazy;
import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.module.DomainInfo;
import com.netease.httpdns.provider.dal.model.DNSServer;
import com.netease.httpdns.util.S;

/**
 * Ipc通信service
 */
public class ResultNotifyService {

    private static volatile ResultNotifyService instance;

    /**
     * Static and lazy: it is built on the first get() from HttpDnsService's application context,
     * so that context must be set by then. The same controller object is reinitialized after each
     * destroy.
     */
    private static NLazy<IServiceKeeperController> serviceKeeperControllerLazy = new NLazy<>(new NFunc0R<IServiceKeeperController>() {
        @Override
        public IServiceKeeperController call() {
            return new ServiceKeeperController(HttpDnsService.getInstance().getContext().getApplicationContext(),
                    "SCOPE_UNIQUE_ID_HTTP_DNS_SDK");
        }
    });


    private ServerResultNotifyManager serverResultNotifyManager;
    private DomainResultNotifyManager domainResultNotifyManager;
    private LockManager lockManager;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly
     * constructed instance.
     */
    public static ResultNotifyService getInstance(){
        if (instance == null){
            synchronized (ResultNotifyService.class){
                if (instance == null){
                    instance = new ResultNotifyService();
                }
            }
        }
        return instance;
    }

    public void start() {

        if (S.LOG.showLog()) {
            S.LOG.i("[ResultNotifyService]start");
        }

        // Makes start repeatable by unregistering old managers and destroying the controller
        // before reinitializing. On the first start only the controller destroy runs, which also
        // triggers its lazy creation.
        destroy();
        serviceKeeperControllerLazy.get().initialize();
        serverResultNotifyManager = new ServerResultNotifyManager();
        domainResultNotifyManager = new DomainResultNotifyManager();
        lockManager = new LockManager();

        // If one step throws, the later registrations are skipped, but the fields still hold the
        // new managers.
        try {
            serverResultNotifyManager.register();
            domainResultNotifyManager.register();
            lockManager.start();
        } catch (Exception e) {
            S.LOG.e("[ResultNotifyService]start error : " + e.getMessage());
        }
    }

    public void destroy() {
        // One try covers everything, so an exception in an early unregister skips the rest,
        // including the controller destroy; the fields are not cleared.
        try {
            if (serverResultNotifyManager != null) {
                serverResultNotifyManager.unregister();
            }
            if (domainResultNotifyManager != null) {
                domainResultNotifyManager.unregister();
            }
            if (lockManager != null) {
                lockManager.destroy();
            }
            serviceKeeperControllerLazy.get().destroy();
        } catch (Exception e) {
            S.LOG.e("[ResultNotifyService]destroy error : " + e.getMessage());
        }
    }

    public IServiceKeeperController getServiceKeeperController() {
        return serviceKeeperControllerLazy.get();
    }

    public void notifyServerResult(DNSServer dnsServer) {
        // Silently drops the result when start has not run or dnsServer is null.
        if (ObjectExt.allNonNull(serverResultNotifyManager, dnsServer)) {
            serverResultNotifyManager.notifyServerAddress(dnsServer);
        }
    }

    public void notifyDomainResult(DomainInfo domainInfo) {
        if (ObjectExt.allNonNull(domainResultNotifyManager, domainInfo)) {
            domainResultNotifyManager.notifyDomainInfo(domainInfo);
        }
    }

    public void tryServerRequest(int timeout, NFunc0 task, NFunc0 callback) {
        // Before start, neither task nor callback is ever invoked.
        if (lockManager != null) {
            lockManager.tryServerRequest(timeout, task, callback);
        }
    }

    public void tryDomainRequest(String host, int timeout, NFunc0 task, NFunc0 callback) {
        if (lockManager != null) {
            lockManager.tryDomainRequest(host, timeout, task, callback);
        }
    }

    public void release(String cacheKey) {
        if (lockManager != null) {
            lockManager.release(cacheKey);
        }
    }

}
