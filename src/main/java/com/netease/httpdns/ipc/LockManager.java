package com.netease.httpdns.ipc;

import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.func.NFuncB;
import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.service.ipc.lock.IPCLockService;
import com.netease.httpdns.util.S;

/**
 * Lets one process at a time send a given request: the one holding the lock runs the task, the
 * others run the callback (and take the result it shares). A lock lasts as long as the request may
 * take. When no lock server is connected this process is alone and runs the task.
 */
public class LockManager {
    private static final String SERVER_REQUEST = "HTTP_DNS_SERVER_REQUEST";

    private IPCLockService lockService;

    public void start() throws Exception {
        lockService = new IPCLockService(S.Service.SUID_IPC_LOCK_REQUEST);
        ResultNotifyService.getInstance().getServiceKeeperController().register(lockService);
    }

    public void destroy() throws Exception {
        if (lockService != null) {
            ResultNotifyService.getInstance().getServiceKeeperController().unregister(lockService);
            lockService = null;
        }
    }

    public void tryServerRequest(int timeout, NFunc0 task, NFunc0 callback) {
        tryLock(SERVER_REQUEST, timeout, task, callback);
    }

    public void tryDomainRequest(String host, int timeout, NFunc0 task, NFunc0 callback) {
        tryLock(host, timeout, task, callback);
    }

    public void release(String cacheKey) {
        ResultNotifyService.getInstance().getServiceKeeperController().releaseOrIgnore(S.Service.SUID_IPC_LOCK_REQUEST, cacheKey, new NFuncB() {
            @Override
            public void call(boolean released) {
            }
        });
    }

    private void tryLock(String key, int timeout, final NFunc0 task, final NFunc0 callback) {
        try {
            ResultNotifyService.getInstance().getServiceKeeperController().tryLock(S.Service.SUID_IPC_LOCK_REQUEST, key, timeout, new NFuncB() {
                @Override
                public void call(boolean locked) {
                    if (locked) {
                        task.call();
                    } else {
                        callback.call();
                    }
                }
            });
        } catch (SDKServiceKeeperException e) {
            if (S.LOG.showLog()) {
                S.LOG.i("[LockManager]tryLock, no lock server, running alone: " + e.getMessage());
            }
            task.call();
        }
    }
}
