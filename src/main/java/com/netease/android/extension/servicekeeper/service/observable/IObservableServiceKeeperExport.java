package com.netease.android.extension.servicekeeper.service.observable;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;

/**
 * Subscription operations exposed to callers; each comes as a throwing form and an OrFalse form
 * that returns false when the service is missing.
 */
public interface IObservableServiceKeeperExport {

    /**
     * subscribe
     *
     * @param serviceUniqueId serviceUniqueId
     * @param subscriber subscriber
     * @param <Emit> <Emit>
     * @return success or error
     * @throws SDKServiceKeeperException fail to get the service
     */
    <Emit> boolean subscribe(ObservableServiceUniqueId<Emit> serviceUniqueId, ServiceSubscriber<Emit> subscriber) throws SDKServiceKeeperException;

    <Emit> boolean subscribeOrFalse(ObservableServiceUniqueId<Emit> serviceUniqueId, ServiceSubscriber<Emit> subscriber);

    /**
     * unsubscribe
     *
     * @param serviceUniqueId serviceUniqueId
     * @param subscriber subscriber
     * @param <Emit> <Emit>
     * @return success or error
     * @throws SDKServiceKeeperException fail to get the service
     */
    <Emit> boolean unsubscribe(ObservableServiceUniqueId<Emit> serviceUniqueId, ServiceSubscriber<Emit> subscriber) throws SDKServiceKeeperException;

    <Emit> boolean unsubscribeOrFalse(ObservableServiceUniqueId<Emit> serviceUniqueId, ServiceSubscriber<Emit> subscriber);

}
