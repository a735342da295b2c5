/*
 * Marker sub-interface adding no members, used to bound the id type of IPC service ticks.
 */
package com.netease.android.extension.servicekeeper.service.ipc.base;

import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;

public interface IIPCServiceUniqueId<ServiceKeeper extends IServiceKeeper> extends IServiceUniqueId<ServiceKeeper> {
}
