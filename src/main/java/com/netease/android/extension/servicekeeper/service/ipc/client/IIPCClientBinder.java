/*
 * Client-side binder with an initialize/destroy lifecycle: service keepers bind and unbind to it,
 * it may return the IPC server or null, and it supplies the SKCSerial stamped on outgoing packs.
 */
package com.netease.android.extension.servicekeeper.service.ipc.client;

import com.netease.android.extension.servicekeeper.SKLifecycle;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCServer;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;

public interface IIPCClientBinder extends SKLifecycle {
    void bindServiceKeeper(IIPCServiceKeeper serviceKeeper);

    void unbindServiceKeeper(IIPCServiceKeeper serviceKeeper);

    IPCServer getIPCServerOrNull();

    SKCSerial getSKCSerial();
}
