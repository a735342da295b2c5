/*
 * Service fed with values of type Emit and identified by an ObservableServiceUniqueId of the same
 * Emit type, so subscribers and senders agree on one value type.
 */
package com.netease.android.extension.servicekeeper.service.observable;

import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;

public interface IObservableService<Emit, Subscriber extends ServiceSubscriber<Emit>> extends IServiceTick<ObservableServiceUniqueId<Emit>> {
    boolean subscribe(Subscriber subscriber);

    boolean unsubscribe(Subscriber subscriber);

    boolean send(Emit emit);
}
