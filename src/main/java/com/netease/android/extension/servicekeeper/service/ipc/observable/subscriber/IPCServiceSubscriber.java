/*
 * Subscriber given each received content item together with the IPCRoute it came by.
 */
package com.netease.android.extension.servicekeeper.service.ipc.observable.subscriber;

import android.os.Parcelable;

import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;

public interface IPCServiceSubscriber<Emit extends Parcelable> {
    void onReceive(Emit emit, IPCRoute ipcRoute);
}
