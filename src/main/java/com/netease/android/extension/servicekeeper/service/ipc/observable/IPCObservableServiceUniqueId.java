/*
 * Names an observable channel and tags it IPC_OBSERVABLE_SERVICE_UNIQUE_ID. The type parameter T
 * carries the emitted content type, which the keeper's methods bind to Emit to type-check content
 * and subscribers.
 */
package com.netease.android.extension.servicekeeper.service.ipc.observable;

import com.netease.android.extension.servicekeeper.id.AbstractServiceUniqueId;
import com.netease.android.extension.servicekeeper.id.ServiceUniqueIdType;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceUniqueId;

public class IPCObservableServiceUniqueId<T> extends AbstractServiceUniqueId<IIPCObservableServiceKeeper> implements IIPCServiceUniqueId<IIPCObservableServiceKeeper> {

    public IPCObservableServiceUniqueId() {
    }

    public IPCObservableServiceUniqueId(String name) {
        super(name);
    }

    @Override
    public ServiceUniqueIdType getUniqueIdType() {
        return ServiceUniqueIdType.IPC_OBSERVABLE_SERVICE_UNIQUE_ID;
    }
}
