/*
 * Identifies a lock service by name and tags it with IPC_LOCK_UNIQUE_ID. Its generic argument ties
 * the id to IPCLockServiceKeeper, and IPCLockService sends the name to the server under
 * LOCK__SERVICE_UNIQUE_ID.
 */
package com.netease.android.extension.servicekeeper.service.ipc.lock;

import com.netease.android.extension.servicekeeper.id.AbstractServiceUniqueId;
import com.netease.android.extension.servicekeeper.id.ServiceUniqueIdType;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceUniqueId;

public class IPCLockServiceUniqueId extends AbstractServiceUniqueId<IPCLockServiceKeeper> implements
                                                                                          IIPCServiceUniqueId<IPCLockServiceKeeper> {

    public IPCLockServiceUniqueId() {
    }

    public IPCLockServiceUniqueId(String name) {
        super(name);
    }

    @Override
    public ServiceUniqueIdType getUniqueIdType() {
        return ServiceUniqueIdType.IPC_LOCK_UNIQUE_ID;
    }
}
