/*
 * Contract for a key naming a registered service: a name used for lookups by string, plus an id
 * type.
 */
package com.netease.android.extension.servicekeeper.id;

import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;

public interface IServiceUniqueId<ServiceKeeper extends IServiceKeeper> {
    /**
     * 获取服务唯一标识名(实现类必须实现equals和hashCode)
     */
    String getName();


    ServiceUniqueIdType getUniqueIdType();
}
