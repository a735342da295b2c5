/*
 * Base for IPC services: it keeps the client binder handed in through injectIpcClientBinder and
 * uses it to stamp outgoing packs with the sender's SKCSerial. The binder must be injected first;
 * until then prepareIPCPack returns false and subclasses should not send.
 */
package com.netease.android.extension.servicekeeper.service.ipc.base;

import android.os.Parcelable;

import com.netease.android.extension.servicekeeper.service.AbstractServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.client.IIPCClientBinder;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;

public abstract class AbstractIPCService<ServiceUniqueId extends IIPCServiceUniqueId>
        extends AbstractServiceTick<ServiceUniqueId> implements IIPCServiceTick<ServiceUniqueId> {
    /**
     * Null until injectIpcClientBinder runs; subclasses read it directly.
     */
    protected IIPCClientBinder ipcClientBinder;

    public AbstractIPCService(ServiceUniqueId serviceUniqueId) {
        super(serviceUniqueId);
    }

    @Override
    public void injectIpcClientBinder(IIPCClientBinder ipcClientBinder) {
        this.ipcClientBinder = ipcClientBinder;
    }

    /**
     * Stamps the pack with the sender's serial; false when no binder (no sender) is known yet.
     */
    protected boolean prepareIPCPack(IPCPack<? extends Parcelable> ipcPack) {
        SKCSerial skcSerial = ipcClientBinder != null ? ipcClientBinder.getSKCSerial() : null;
        // Checked before touching the pack, so a null pack or a missing serial returns false
        // instead of throwing.
        if (ipcPack == null || skcSerial == null) {
            return false;
        }
        // A pack without a route gets a fresh IPCRoute so the serial has a place to go; an
        // existing route is reused and only its sender serial is set.
        IPCRoute ipcRoute = ipcPack.getIpcRoute();
        if (ipcRoute == null) {
            ipcRoute = new IPCRoute();
            ipcPack.setIpcRoute(ipcRoute);
        }
        ipcRoute.setFromSKCSerial(skcSerial);
        return true;
    }
}
