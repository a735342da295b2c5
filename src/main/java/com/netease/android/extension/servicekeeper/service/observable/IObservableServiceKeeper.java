/*
 * Keeper of observable services keyed by ObservableServiceUniqueId. The type parameter ties each
 * emit to its id's Emit type. send may throw SDKServiceKeeperException, while sendOrIgnore
 * declares no checked exception.
 */
package com.netease.android.extension.servicekeeper.service.observable;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;

public interface IObservableServiceKeeper extends IObservableServiceKeeperExport, IServiceKeeper<ObservableServiceUniqueId, IObservableService> {
    <Emit> boolean send(ObservableServiceUniqueId<Emit> serviceUniqueId, Emit emit) throws SDKServiceKeeperException;

    <Emit> boolean sendOrIgnore(ObservableServiceUniqueId<Emit> serviceUniqueId, Emit emit);
}
