/*
 * Routes lock requests to the IIPCLockService registered for a given IPCLockServiceUniqueId. The
 * plain methods look the service up with getServiceOrThrow and surface failures as
 * SDKServiceKeeperException. The OrIgnore methods use getServiceOrNull and drop both a missing
 * service and a not-connected error, so their callback may never be called.
 */
package com.netease.android.extension.servicekeeper.service.ipc.lock;

import com.netease.android.extension.func.NFuncB;
import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.service.ipc.base.AbstractIPCServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.client.IIPCClientBinder;
import com.netease.android.extension.servicekeeper.service.ipc.error.SDKIPCServerNotConnectedException;
import com.netease.android.extension.util.ELog;

/**
 * 锁服务管理器实现
 */
public class IPCLockServiceKeeper extends AbstractIPCServiceKeeper<IPCLockServiceUniqueId, IIPCLockService> implements IIPCLockServiceKeeper {

    public IPCLockServiceKeeper(IIPCClientBinder ipcClientBinder) {
        super(ipcClientBinder);
    }

    @Override
    public void tryLock(IPCLockServiceUniqueId serviceUniqueId, String key, int timeout, NFuncB callBack) throws SDKServiceKeeperException {
        try {
            // The service's not-connected error is wrapped, so callers only deal with
            // SDKServiceKeeperException.
            getServiceOrThrow(serviceUniqueId, "send").tryLock(key, timeout, callBack);
        } catch (SDKIPCServerNotConnectedException e) {
            throw new SDKServiceKeeperException(e);
        }
    }

    @Override
    public void tryLockOrIgnore(IPCLockServiceUniqueId serviceUniqueId, String key, int timeout, NFuncB callBack) {
        IIPCLockService service = this.getServiceOrNull(serviceUniqueId);
        if (service != null) {
            try {
                service.tryLock(key, timeout, callBack);
            } catch (SDKIPCServerNotConnectedException e) {
                // The error is only logged; callBack is not invoked, because the service threw
                // before sending anything.
                ELog.e("[IPCLockServiceKeeper]tryLockOrFalse error: ", e);
            }
        }
    }

    @Override
    public void release(IPCLockServiceUniqueId serviceUniqueId, String key, NFuncB callBack) throws SDKServiceKeeperException {
        // No wrapping is needed here: the service's release reports a missing server through the
        // callback instead of throwing.
        getServiceOrThrow(serviceUniqueId, "send").release(key, callBack);
    }

    @Override
    public void releaseOrIgnore(IPCLockServiceUniqueId serviceUniqueId, String key, NFuncB callBack) {
        IIPCLockService service = this.getServiceOrNull(serviceUniqueId);
        if (service != null) {
            service.release(key, callBack);
        }
    }
}
