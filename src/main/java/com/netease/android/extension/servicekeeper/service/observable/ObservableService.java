/*
 * In-process observable service that keeps a set of subscribers. It pushes each sent value to
 * every one of them synchronously on the calling thread.
 */
package com.netease.android.extension.servicekeeper.service.observable;

import com.netease.android.extension.servicekeeper.service.AbstractServiceTick;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ObservableService<Emit, Subscriber extends ServiceSubscriber<Emit>> extends AbstractServiceTick<ObservableServiceUniqueId<Emit>>
        implements IObservableService<Emit, Subscriber> {

    /**
     * The copy-on-write set rejects duplicates, so subscribe returns false for a subscriber
     * already present. It iterates over a snapshot, so send is not disturbed by concurrent
     * subscribe or unsubscribe calls.
     */
    private final Set<Subscriber> subscribers = Collections.synchronizedSet(new CopyOnWriteArraySet<Subscriber>());

    public ObservableService(ObservableServiceUniqueId<Emit> serviceUniqueId) {
        super(serviceUniqueId);
    }

    @Override
    public boolean subscribe(Subscriber subscriber) {
        return subscribers.add(subscriber);
    }

    @Override
    public boolean unsubscribe(Subscriber subscriber) {
        return subscribers.remove(subscriber);
    }

    /**
     * Returns true even with no subscribers. An exception from one subscriber stops delivery to
     * the rest and reaches the caller.
     */
    @Override
    public boolean send(Emit emit) {
        for (Subscriber subscriber : subscribers) {
            subscriber.onReceive(emit);
        }
        return true;
    }

}
