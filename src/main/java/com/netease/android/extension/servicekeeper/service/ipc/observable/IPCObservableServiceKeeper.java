/*
 * Routes subscribe, unsubscribe and send calls to the IIPCObservableService registered for a typed
 * IPCObservableServiceUniqueId. The Emit type carried by the id flows into the service type, so
 * content and subscribers must match the id's type at compile time. The plain methods use
 * getServiceOrThrow and convert the service's not-connected error into SDKServiceKeeperException.
 * The OrFalse and OrIgnore methods use getServiceOrNull and declare no checked exception.
 */
package com.netease.android.extension.servicekeeper.service.ipc.observable;

import android.os.Parcelable;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.service.ipc.base.AbstractIPCServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.client.IIPCClientBinder;
import com.netease.android.extension.servicekeeper.service.ipc.error.SDKIPCServerNotConnectedException;
import com.netease.android.extension.servicekeeper.service.ipc.observable.subscriber.IPCServiceSubscriber;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;

public class IPCObservableServiceKeeper extends AbstractIPCServiceKeeper<IPCObservableServiceUniqueId, IIPCObservableService> implements IIPCObservableServiceKeeper {
    public IPCObservableServiceKeeper(IIPCClientBinder ipcClientBinder) {
        super(ipcClientBinder);
    }

    @Override
    public <Emit extends Parcelable> boolean subscribe(IPCObservableServiceUniqueId<Emit> serviceId, IPCServiceSubscriber<Emit> subscriber) throws SDKServiceKeeperException {
        IIPCObservableService<Emit, IPCServiceSubscriber<Emit>> service = getServiceOrThrow(serviceId, "subscribe");
        // Returns whatever the service reports; with IPCObservableService that is false for a
        // subscriber already present.
        return service.subscribe(subscriber);
    }

    @Override
    public <Emit extends Parcelable> boolean subscribeOrFalse(IPCObservableServiceUniqueId<Emit> serviceId, IPCServiceSubscriber<Emit> subscriber) {
        IIPCObservableService<Emit, IPCServiceSubscriber<Emit>> service = getServiceOrNull(serviceId);
        // A missing service yields false, the same as a duplicate subscription, so callers cannot
        // tell the two cases apart.
        return service != null && service.subscribe(subscriber);
    }

    @Override
    public <Emit extends Parcelable> boolean unsubscribe(IPCObservableServiceUniqueId<Emit> serviceId, IPCServiceSubscriber<Emit> subscriber) throws SDKServiceKeeperException {
        IIPCObservableService<Emit, IPCServiceSubscriber<Emit>> service = getServiceOrThrow(serviceId, "unsubscribe");
        return service.unsubscribe(subscriber);
    }

    @Override
    public <Emit extends Parcelable> boolean unsubscribeOrFalse(IPCObservableServiceUniqueId<Emit> serviceId, IPCServiceSubscriber<Emit> subscriber) {
        IIPCObservableService<Emit, IPCServiceSubscriber<Emit>> service = getServiceOrNull(serviceId);
        // False covers both a missing service and a subscriber that was never registered.
        return service != null && service.unsubscribe(subscriber);
    }

    @Override
    public <Emit extends Parcelable> void send(IPCObservableServiceUniqueId<Emit> uniqueId, IPCPack<Emit> ipcPack) throws SDKServiceKeeperException {
        IIPCObservableService<Emit, IPCServiceSubscriber<Emit>> service = getServiceOrThrow(uniqueId, "send");
        try {
            // The service's boolean is discarded. With IPCObservableService, a failed preparation
            // or send error passes silently, and only a missing server becomes an exception.
            service.send(ipcPack);
        } catch (SDKIPCServerNotConnectedException e) {
            throw new SDKServiceKeeperException(e);
        }
    }

    @Override
    public <Emit extends Parcelable> void send(IPCObservableServiceUniqueId<Emit> uniqueId, Emit content) throws SDKServiceKeeperException {
        IIPCObservableService<Emit, IPCServiceSubscriber<Emit>> service = getServiceOrThrow(uniqueId, "send");
        try {
            // Behaves like the IPCPack overload; the service wraps the content in a new IPCPack
            // first.
            service.send(content);
        } catch (SDKIPCServerNotConnectedException e) {
            throw new SDKServiceKeeperException(e);
        }
    }

    @Override
    public <Emit extends Parcelable> void sendOrIgnore(IPCObservableServiceUniqueId<Emit> uniqueId, IPCPack<Emit> ipcPack) {
        IIPCObservableService<Emit, IPCServiceSubscriber<Emit>> service = getServiceOrNull(uniqueId);
        if (service != null) {
            // Uses sendOrDispatch, so when the server is unreachable the pack still reaches local
            // subscribers; its boolean result is discarded.
            service.sendOrDispatch(ipcPack);
        }
    }

    @Override
    public <Emit extends Parcelable> void sendOrIgnore(IPCObservableServiceUniqueId<Emit> uniqueId, Emit content) {
        IIPCObservableService<Emit, IPCServiceSubscriber<Emit>> service = getServiceOrNull(uniqueId);
        if (service != null) {
            // Without a registered service, the content is dropped without notice.
            service.sendOrDispatch(content);
        }
    }
}
