package com.netease.android.extension.servicekeeper.keeper;

import com.netease.android.extension.servicekeeper.SKLifecycle;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.IServiceTick;

/**
 * Keeper contract: each unique id maps to at most one service for the keeper's lifetime between
 * register and unregister.
 */
public interface IServiceKeeper<
        ServiceUniqueId extends IServiceUniqueId,
        ServiceTick extends IServiceTick> extends SKLifecycle {

    /**
     * 根据唯一ID，获取对应的服务
     *
     * @param serviceUniqueId
     * @return if not found service, throw {@link SDKServiceKeeperException}
     */
    ServiceTick obtainService(ServiceUniqueId serviceUniqueId) throws SDKServiceKeeperException;

    /**
     * 根据唯一ID，获取对应的服务
     *
     * @param serviceUniqueId
     * @return if not found service, return null
     */
    ServiceTick obtainServiceOrNull(ServiceUniqueId serviceUniqueId);

    /**
     * 根据唯一ID名，获取对应的服务
     *
     * @param serviceUniqueIdName
     * @return if not found service, return null
     */
    ServiceTick obtainServiceOrNull(String serviceUniqueIdName);

    /**
     * 注册服务
     *
     * @param serviceTick
     * @throws SDKServiceKeeperException 重复注册服务
     */
    ServiceTick register(ServiceTick serviceTick) throws SDKServiceKeeperException;

    /**
     * 注销服务
     *
     * @param serviceTick
     */
    ServiceTick unregister(ServiceTick serviceTick) throws SDKServiceKeeperException;

    /**
     * 注销服务
     *
     * @param serviceUniqueId
     */
    ServiceTick unregister(ServiceUniqueId serviceUniqueId) throws SDKServiceKeeperException;

    /**
     * Hands the keeper its controller; the base class only stores it.
     */
    void injectServiceKeeperController(IServiceKeeperController serviceKeeperController);
}
