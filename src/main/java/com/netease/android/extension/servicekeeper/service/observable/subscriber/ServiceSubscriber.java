/*
 * Callback that receives each value of type Emit sent to it.
 */
package com.netease.android.extension.servicekeeper.service.observable.subscriber;

public interface ServiceSubscriber<Emit> {
    void onReceive(Emit emit);
}
