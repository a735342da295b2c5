package com.netease.android.extension.servicekeeper.controller;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.servicekeeper.SKLifecycle;
import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.id.ServiceUniqueIdType;
import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;
import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.lock.IIPCLockServiceKeeperExport;
import com.netease.android.extension.servicekeeper.service.ipc.observable.IIPCObservableServiceKeeperExport;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;
import com.netease.android.extension.servicekeeper.service.observable.IObservableServiceKeeperExport;
import com.netease.android.extension.servicekeeper.service.proxy.IProxyServiceKeeperExport;

/**
 * Single entry point combining every keeper export; callers reach the proxy, observable, IPC
 * observable and IPC lock services through this one object instead of each keeper.
 */
public interface IServiceKeeperController extends
        SKLifecycle,
        IProxyServiceKeeperExport,
        IObservableServiceKeeperExport,
        IIPCObservableServiceKeeperExport,
        IIPCLockServiceKeeperExport {

    /**
     * get service keeper
     * @param uniqueId ServiceUniqueId
     * @return T ServiceKeeper
     */
    @NonNull
    <ServiceKeeper extends IServiceKeeper> ServiceKeeper getServiceKeeper(IServiceUniqueId<ServiceKeeper> uniqueId)
        throws SDKServiceKeeperException;

    /**
     * get service keeper
     * @param serviceUniqueIdType ServiceUniqueIdType
     * @return T ServiceKeeper
     */
    @NonNull
    <ServiceKeeper extends IServiceKeeper> ServiceKeeper getServiceKeeper(ServiceUniqueIdType serviceUniqueIdType)
            throws SDKServiceKeeperException;

    /**
     * get service keeper
     * @param uniqueId ServiceUniqueId
     * @return T ServiceKeeper
     */
    @Nullable
    <ServiceKeeper extends IServiceKeeper> ServiceKeeper getServiceKeeperOrNull(IServiceUniqueId<ServiceKeeper> uniqueId);

    /**
     * get service keeper
     * @param serviceUniqueIdType ServiceUniqueIdType
     * @return T ServiceKeeper
     */
    @Nullable
    <ServiceKeeper extends IServiceKeeper> ServiceKeeper getServiceKeeperOrNull(ServiceUniqueIdType serviceUniqueIdType);

    /**
     * register serviceTick
     * @param serviceTick IServiceTick
     * @return IServiceTick
     * @throws SDKServiceKeeperException
     */
    @CallSuper
    @NonNull
    IServiceTick register(@NonNull IServiceTick serviceTick) throws SDKServiceKeeperException;

    /**
     * unregister serviceTick
     * @param serviceTick IServiceTick
     * @return IServiceTick
     * @throws SDKServiceKeeperException
     */
    @CallSuper
    @NonNull
    IServiceTick unregister(@NonNull IServiceTick serviceTick) throws SDKServiceKeeperException;

    /**
     * unregister serviceTick
     * @param serviceUniqueId IServiceUniqueId
     * @return IServiceTick
     * @throws SDKServiceKeeperException
     */
    @CallSuper
    @NonNull
    IServiceTick unregister(@NonNull IServiceUniqueId serviceUniqueId) throws SDKServiceKeeperException;

    /**
     * get SKCSerial
     * @return SKCSerial
     */
    SKCSerial getSKCSerial();

    /**
     * initialize all service types
     */
    @MainThread
    void initialize();
    /**
     * Counterpart of initialize; the implementation destroys only keepers that were actually
     * created, then the shared IPC binder.
     */
    @MainThread
    void destroy();
}
