package com.netease.android.extension.servicekeeper.service.ipc.observable;

import android.os.Parcelable;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;

/**
 * Adds sending to the exported subscribe API; the send methods are kept out of the export
 * interface.
 */
public interface IIPCObservableServiceKeeper extends IIPCObservableServiceKeeperExport, IIPCServiceKeeper<IPCObservableServiceUniqueId, IIPCObservableService> {
    /**
     * 发送内容
     *
     * @param uniqueId 内容ID
     * @param content  内容
     */
    <Emit extends Parcelable> void send(IPCObservableServiceUniqueId<Emit> uniqueId, Emit content) throws SDKServiceKeeperException;

    /**
     * 发送IPCPack
     *
     * @param uniqueId 内容ID
     * @param ipcPack  IPCPack
     */
    <Emit extends Parcelable> void send(IPCObservableServiceUniqueId<Emit> uniqueId, IPCPack<Emit> ipcPack) throws SDKServiceKeeperException;

    /**
     * 发送内容
     * 失败时不会抛出异常
     *
     * @param uniqueId 内容ID
     * @param content  内容
     */
    <Emit extends Parcelable> void sendOrIgnore(IPCObservableServiceUniqueId<Emit> uniqueId, Emit content);

    /**
     * 发送IPCPack
     * 失败时不会抛出异常
     *
     * @param uniqueId 内容ID
     * @param ipcPack  IPCPack
     */
    <Emit extends Parcelable> void sendOrIgnore(IPCObservableServiceUniqueId<Emit> uniqueId, IPCPack<Emit> ipcPack);
}
