/*
 * Publish/subscribe IPC service for Parcelable content: subscribers register and unregister, and
 * content goes out either bare or wrapped in an IPCPack. Its id is typed by Emit, so one id fixes
 * one content type. The send overloads declare SDKIPCServerNotConnectedException; the
 * sendOrDispatch overloads declare none.
 */
package com.netease.android.extension.servicekeeper.service.ipc.observable;

import android.os.Parcelable;

import com.netease.android.extension.servicekeeper.service.ipc.base.message.IIPCMessageServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.error.SDKIPCServerNotConnectedException;
import com.netease.android.extension.servicekeeper.service.ipc.observable.subscriber.IPCServiceSubscriber;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;

public interface IIPCObservableService<Emit extends Parcelable, Subscriber extends IPCServiceSubscriber<Emit>>
        extends IIPCMessageServiceTick<IPCObservableServiceUniqueId<Emit>, Emit> {
    boolean subscribe(Subscriber subscriber);

    boolean unsubscribe(Subscriber subscriber);

    boolean send(Emit content) throws SDKIPCServerNotConnectedException;

    boolean sendOrDispatch(Emit content);

    boolean send(IPCPack<Emit> ipcPack) throws SDKIPCServerNotConnectedException;

    boolean sendOrDispatch(IPCPack<Emit> ipcPack);
}
