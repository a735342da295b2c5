package com.netease.android.extension.servicekeeper.service.ipc.observable;

import android.os.Parcelable;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.service.ipc.observable.subscriber.IPCServiceSubscriber;

/**
 * Subscription API for observable IPC services; the OrFalse variants return false when no service
 * is registered instead of throwing.
 */
public interface IIPCObservableServiceKeeperExport {
    /**
     * 订阅内容
     *
     * @param serviceId  内容ID
     * @param subscriber 订阅者
     */
    <Emit extends Parcelable> boolean subscribe(IPCObservableServiceUniqueId<Emit> serviceId, IPCServiceSubscriber<Emit> subscriber) throws SDKServiceKeeperException;

    /**
     * 订阅内容
     * 失败时不会抛出异常
     *
     * @param serviceId  内容ID
     * @param subscriber 订阅者
     */
    <Emit extends Parcelable> boolean subscribeOrFalse(IPCObservableServiceUniqueId<Emit> serviceId, IPCServiceSubscriber<Emit> subscriber);

    /**
     * 取消订阅内容
     *
     * @param serviceId  内容ID
     * @param subscriber 订阅者
     */
    <Emit extends Parcelable> boolean unsubscribe(IPCObservableServiceUniqueId<Emit> serviceId, IPCServiceSubscriber<Emit> subscriber) throws SDKServiceKeeperException;

    /**
     * 取消订阅内容
     * 失败时不会抛出异常
     * @param serviceId  内容ID
     * @param subscriber 订阅者
     */
    <Emit extends Parcelable> boolean unsubscribeOrFalse(IPCObservableServiceUniqueId<Emit> serviceId, IPCServiceSubscriber<Emit> subscriber);
}
