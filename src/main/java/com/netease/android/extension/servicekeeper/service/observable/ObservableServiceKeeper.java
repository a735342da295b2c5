/*
 * Looks up an observable service by its unique id and forwards subscribe, unsubscribe and send to
 * it. Each operation comes in two forms. One fetches the service through getServiceOrThrow and
 * declares SDKServiceKeeperException; the other uses getServiceOrNull and returns false, or
 * ignores the send, when no service is found. Successful subscribe and unsubscribe calls are
 * logged only when ELog.showLog allows it.
 */
package com.netease.android.extension.servicekeeper.service.observable;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.keeper.AbstractServiceKeeper;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;
import com.netease.android.extension.util.ELog;

public class ObservableServiceKeeper extends AbstractServiceKeeper<ObservableServiceUniqueId, IObservableService> implements IObservableServiceKeeper {

    @Override
    public <Emit> boolean subscribe(ObservableServiceUniqueId<Emit> serviceUniqueId, ServiceSubscriber<Emit> subscriber) throws SDKServiceKeeperException {
        IObservableService<Emit, ServiceSubscriber<Emit>> service = getServiceOrThrow(serviceUniqueId, "subscribe");
        // false here means the service did not add the subscriber; with ObservableService that is
        // a duplicate. Nothing is logged in that case.
        boolean success = service.subscribe(subscriber);
        if (success && ELog.showLog()) {
            ELog.i("[" + getClass().getSimpleName() + "]subscribe, service uniqueId: " + serviceUniqueId + ", service: " + service.getClass().getSimpleName());
        }
        return success;
    }

    @Override
    public <Emit> boolean subscribeOrFalse(ObservableServiceUniqueId<Emit> serviceUniqueId, ServiceSubscriber<Emit> subscriber) {
        IObservableService<Emit, ServiceSubscriber<Emit>> service = getServiceOrNull(serviceUniqueId);
        // A missing service gives the same false as a duplicate subscription, so callers cannot
        // tell the two apart from the result.
        if (service == null) {
            return false;
        }

        boolean success = service.subscribe(subscriber);
        if (success && ELog.showLog()) {
            ELog.i("[" + getClass().getSimpleName() + "]subscribeOrFalse, service uniqueId: " + serviceUniqueId + ", service: " + service.getClass().getSimpleName());
        }
        return success;
    }

    @Override
    public <Emit> boolean unsubscribe(ObservableServiceUniqueId<Emit> serviceUniqueId, ServiceSubscriber<Emit> subscriber) throws SDKServiceKeeperException {
        IObservableService<Emit, ServiceSubscriber<Emit>> service = getServiceOrThrow(serviceUniqueId, "unsubscribe");
        // false means the subscriber was not subscribed, and no log line is written.
        boolean success = service.unsubscribe(subscriber);
        if (success && ELog.showLog()) {
            ELog.i("[" + getClass().getSimpleName() + "]unsubscribe, service uniqueId: " + serviceUniqueId + ", service: " + service.getClass().getSimpleName());
        }
        return success;
    }

    @Override
    public <Emit> boolean unsubscribeOrFalse(ObservableServiceUniqueId<Emit> serviceUniqueId, ServiceSubscriber<Emit> subscriber) {
        IObservableService<Emit, ServiceSubscriber<Emit>> service = getServiceOrNull(serviceUniqueId);
        // As with subscribeOrFalse, a missing service and a subscriber that was not present both
        // give false.
        if (service == null) {
            return false;
        }

        boolean success = service.unsubscribe(subscriber);
        if (success && ELog.showLog()) {
            ELog.i("[" + getClass().getSimpleName() + "]unsubscribeOrFalse, service uniqueId: " + serviceUniqueId + ", service: " + service.getClass().getSimpleName());
        }
        return success;
    }

    @Override
    public <Emit> boolean send(ObservableServiceUniqueId<Emit> serviceUniqueId, Emit emit) throws SDKServiceKeeperException {
        IObservableService<Emit, ServiceSubscriber<Emit>> service = getServiceOrThrow(serviceUniqueId, "send");
        // Returns whatever the service reports; ObservableService's send returns true.
        return service.send(emit);
    }

    @Override
    public <Emit> boolean sendOrIgnore(ObservableServiceUniqueId<Emit> serviceUniqueId, Emit emit) {
        IObservableService<Emit, ServiceSubscriber<Emit>> service = getServiceOrNull(serviceUniqueId);
        // Short-circuits on a missing service. false therefore means either no service, or a send
        // the service reported as failed.
        return service != null && service.send(emit);
    }

}
