/*
 * Service tick that can be handed the IIPCClientBinder it talks through; AbstractIPCService stores
 * it to stamp packs with the sender serial.
 */
package com.netease.android.extension.servicekeeper.service.ipc.base;

import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.client.IIPCClientBinder;

public interface IIPCServiceTick<ServiceUniqueId extends IIPCServiceUniqueId> extends IServiceTick<ServiceUniqueId> {
    void injectIpcClientBinder(IIPCClientBinder ipcClientBinder);
}
