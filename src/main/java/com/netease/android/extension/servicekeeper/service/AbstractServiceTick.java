/*
 * Base for service ticks that hold a non-null unique id and define equality through it: two ticks
 * are equal only when they have the same concrete class and equal ids, and the hash comes from the
 * id alone.
 */
package com.netease.android.extension.servicekeeper.service;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;

/**
 * 服务标志{@link #getUniqueId()}保持唯一，继承时需要override equals和hashCode方法
 */
public abstract class AbstractServiceTick<ServiceUniqueId extends IServiceUniqueId>
        implements IServiceTick<ServiceUniqueId> {
    protected ServiceUniqueId serviceUniqueId;

    /**
     * @param serviceUniqueId 必须唯一 equals and hashCode
     */
    public AbstractServiceTick(ServiceUniqueId serviceUniqueId) {
        ObjectExt.requireNonNull(serviceUniqueId);
        this.serviceUniqueId = serviceUniqueId;
    }

    @Override
    public ServiceUniqueId getUniqueId() {
        return serviceUniqueId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof keeps ticks of different subclasses
        // unequal even when their ids match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AbstractServiceTick<?> that = (AbstractServiceTick<?>) o;
        return serviceUniqueId.equals(that.serviceUniqueId);
    }

    @Override
    public int hashCode() {
        return ObjectExt.hash(serviceUniqueId);
    }

}
