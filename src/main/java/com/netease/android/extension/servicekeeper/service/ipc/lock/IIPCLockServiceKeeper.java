/*
 * Lock keeper joining its export view with an IPC keeper for IPCLockServiceUniqueId and
 * IIPCLockService.
 */
package com.netease.android.extension.servicekeeper.service.ipc.lock;

import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceKeeper;

public interface IIPCLockServiceKeeper extends IIPCLockServiceKeeperExport, IIPCServiceKeeper<IPCLockServiceUniqueId, IIPCLockService> {
}
