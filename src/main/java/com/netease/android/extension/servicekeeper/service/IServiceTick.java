package com.netease.android.extension.servicekeeper.service;

import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;

/**
 * 服务标志{@link #getUniqueId()}保持唯一，继承时需要override equals和hashCode方法
 */
public interface IServiceTick<ServiceUniqueId extends IServiceUniqueId> {

    /** 必须唯一 equals and hashCode */
    ServiceUniqueId getUniqueId();
}
