/*
 * Requests and releases named locks through a remote IPC server, reporting each outcome as a
 * boolean callback. Every request wraps the key in a StringParcel pack, runs it through
 * prepareIPCPack, then attaches this service's unique id name (and, for locking, the timeout) to
 * the pack's route before calling the server. The server's answer comes back through an
 * IPCFuncB.Stub and is forwarded to the caller's NFuncB. The NFunc0 overloads sit on top of the
 * NFuncB ones and fire only on success.
 */
package com.netease.android.extension.servicekeeper.service.ipc.lock;

import android.os.Bundle;
import android.os.RemoteException;

import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.func.NFuncB;
import com.netease.android.extension.servicekeeper.service.ipc.base.AbstractIPCService;
import com.netease.android.extension.servicekeeper.service.ipc.error.SDKIPCServerNotConnectedException;
import com.netease.android.extension.servicekeeper.service.ipc.parceltype.StringParcel;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCFuncB;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCServer;
import com.netease.android.extension.util.ELog;

public class IPCLockService extends AbstractIPCService<IPCLockServiceUniqueId> implements IIPCLockService {

    public IPCLockService(IPCLockServiceUniqueId serviceUniqueId) {
        super(serviceUniqueId);
    }

    @Override
    public void tryLock(String key, final int timeout, final NFunc0 lockedCallBack) throws SDKIPCServerNotConnectedException {
        this.tryLock(key, timeout, new NFuncB() {
            @Override
            public void call(boolean locked) {
                if (locked) {
                    lockedCallBack.call();
                }
            }
        });
    }

    @Override
    public void tryLock(String key, int timeout, final NFuncB callBack) throws SDKIPCServerNotConnectedException {
        // With no binder or no connected server this overload throws, whereas release reports
        // false instead.
        IPCServer ipcServer = ipcClientBinder != null ? ipcClientBinder.getIPCServerOrNull() : null;
        if (ipcServer == null) {
            throw new SDKIPCServerNotConnectedException("IPC Server not connected !");
        }

        IPCPack<StringParcel> ipcPack = new IPCPack<StringParcel>(new StringParcel(key));
        // If preparation fails, the caller gets false right away and the server is never
        // contacted.
        if (!prepareIPCPack(ipcPack)) {
            ELog.w("[" + this.getClass().getSimpleName() + "]tryLock fail. ipcPack: " + ipcPack);
            callBack.call(false);
            return;
        }

        IPCRoute ipcRoute = ipcPack.getIpcRoute();
        Bundle bundle = new Bundle();
        // The timeout is passed unchanged under LOCK__TTL, next to the service id name, in the
        // route's extra bundle.
        bundle.putInt("LOCK__TTL", timeout);
        bundle.putString("LOCK__SERVICE_UNIQUE_ID", serviceUniqueId.getName());
        ipcRoute.setParamExtra(bundle);

        try {
            // The stub's onCall forwards the server's boolean result straight to the caller's
            // callback.
            ipcServer.tryLock(ipcPack, new IPCFuncB.Stub() {
                @Override
                public void onCall(boolean locked) throws RemoteException {
                    callBack.call(locked);
                }
            });
        } catch (Throwable t) {
            ELog.e("[" + this.getClass().getSimpleName() + "]tryLock fail. ipcPack: " + ipcPack, t);
            // A failed remote call reports not locked.
            callBack.call(false);
        }


    }

    @Override
    public void release(String key, final NFunc0 releasedCallBack) {
        this.release(key, new NFuncB() {
            @Override
            public void call(boolean released) {
                if (released) {
                    releasedCallBack.call();
                }
            }
        });
    }

    @Override
    public void release(String key, final NFuncB callBack) {
        IPCPack<StringParcel> ipcPack = new IPCPack<StringParcel>(new StringParcel(key));
        // Unlike tryLock, a missing server gives a false callback rather than an exception, so
        // release declares no checked exception.
        IPCServer ipcServer = ipcClientBinder != null ? ipcClientBinder.getIPCServerOrNull() : null;
        if (ipcServer == null) {
            callBack.call(false);
            return;
        }

        if (!prepareIPCPack(ipcPack)) {
            ELog.w("[" + this.getClass().getSimpleName() + "]release fail. ipcPack: " + ipcPack);
            callBack.call(false);
            return;
        }

        IPCRoute ipcRoute = ipcPack.getIpcRoute();
        Bundle bundle = new Bundle();
        // Release sends only the service id name and no TTL.
        bundle.putString("LOCK__SERVICE_UNIQUE_ID", serviceUniqueId.getName());
        ipcRoute.setParamExtra(bundle);

        try {
            ipcServer.release(ipcPack, new IPCFuncB.Stub() {
                @Override
                public void onCall(boolean released) throws RemoteException {
                    callBack.call(released);
                }
            });
        } catch (Throwable t) {
            // Any Throwable from the remote call is logged and reported to the caller as not
            // released.
            ELog.e("[" + this.getClass().getSimpleName() + "]release fail. ipcPack: " + ipcPack, t);
            callBack.call(false);
        }
    }
}
