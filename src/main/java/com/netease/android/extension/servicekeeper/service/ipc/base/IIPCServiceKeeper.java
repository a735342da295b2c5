/*
 * Narrows the keeper contract to IPC ids and ticks by redeclaring the lookup methods with
 * IPC-bound type parameters, so callers holding the raw type, such as the client binder, get
 * IIPCServiceTick results; the behavior documented on the base interface is unchanged.
 */
package com.netease.android.extension.servicekeeper.service.ipc.base;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;

public interface IIPCServiceKeeper<
        ServiceUniqueId extends IIPCServiceUniqueId,
        ServiceTick extends IIPCServiceTick>
        extends IServiceKeeper<ServiceUniqueId, ServiceTick> {

    /** @see IServiceKeeper#obtainService(IServiceUniqueId) */
    @Override
    ServiceTick obtainService(ServiceUniqueId serviceUniqueId) throws SDKServiceKeeperException;

    /** @see IServiceKeeper#obtainServiceOrNull(IServiceUniqueId) */
    @Override
    ServiceTick obtainServiceOrNull(ServiceUniqueId serviceUniqueId);

    /** @see IServiceKeeper#obtainServiceOrNull(String) */
    @Override
    ServiceTick obtainServiceOrNull(String serviceUniqueIdName);

}
