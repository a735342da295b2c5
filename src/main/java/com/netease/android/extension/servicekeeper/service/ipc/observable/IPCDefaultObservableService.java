/*
 * Observable service fixed to plain IPCServiceSubscriber subscribers, so only the content type
 * Emit is chosen; apart from its constructor, all behaviour comes from IPCObservableService.
 */
package com.netease.android.extension.servicekeeper.service.ipc.observable;

import android.os.Parcelable;

import com.netease.android.extension.servicekeeper.service.ipc.observable.subscriber.IPCServiceSubscriber;

public class IPCDefaultObservableService<Emit extends Parcelable> extends IPCObservableService<Emit, IPCServiceSubscriber<Emit>> {
    public IPCDefaultObservableService(IPCObservableServiceUniqueId<Emit> serviceUniqueId) {
        super(serviceUniqueId);
    }
}
