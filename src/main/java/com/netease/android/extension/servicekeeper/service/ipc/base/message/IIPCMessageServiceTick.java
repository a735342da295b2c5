/*
 * IPC service tick that also takes incoming packs through dispatchMessage; Emit is the Parcelable
 * content type of those packs, and IIPCObservableService builds on it.
 */
package com.netease.android.extension.servicekeeper.service.ipc.base.message;

import android.os.Parcelable;

import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;

public interface IIPCMessageServiceTick<ServiceUniqueId extends IIPCServiceUniqueId, Emit extends Parcelable> extends IIPCServiceTick<ServiceUniqueId> {
    void dispatchMessage(IPCPack<Emit> ipcPack);
}
