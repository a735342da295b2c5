/*
 * Publish/subscribe channel for one observable service id across processes. Local subscribers are
 * kept in a set. The send paths wrap content in an IPCPack, prepare it and pass it to the
 * connected IPCServer, keyed by the id's type name and name. dispatchMessage delivers a pack to
 * every local subscriber. When the server is missing or the send throws, the OrDispatch variants
 * fall back to local dispatch instead of failing.
 */
package com.netease.android.extension.servicekeeper.service.ipc.observable;

import android.os.Parcelable;

import com.netease.android.extension.servicekeeper.service.ipc.base.AbstractIPCService;
import com.netease.android.extension.servicekeeper.service.ipc.error.SDKIPCServerNotConnectedException;
import com.netease.android.extension.servicekeeper.service.ipc.observable.subscriber.IPCServiceSubscriber;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCServer;
import com.netease.android.extension.util.ELog;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class IPCObservableService<Emit extends Parcelable, Subscriber extends IPCServiceSubscriber<Emit>> extends AbstractIPCService<IPCObservableServiceUniqueId<Emit>> implements IIPCObservableService<Emit, Subscriber> {

    /**
     * Iterating a CopyOnWriteArraySet walks a snapshot, so subscribers may be added or removed
     * while dispatchMessage is looping.
     */
    private final Set<Subscriber> subscribers;

    public IPCObservableService(IPCObservableServiceUniqueId<Emit> serviceUniqueId) {
        super(serviceUniqueId);

        subscribers = Collections.synchronizedSet(new CopyOnWriteArraySet<Subscriber>());
    }

    @Override
    public boolean subscribe(Subscriber subscriber) {
        // Set semantics apply: adding the same subscriber twice returns false, and that subscriber
        // is still notified once per message.
        return subscribers.add(subscriber);
    }

    @Override
    public boolean unsubscribe(Subscriber subscriber) {
        return subscribers.remove(subscriber);
    }

    @Override
    public boolean send(Emit content) throws SDKIPCServerNotConnectedException {
        IPCPack<Emit> ipcPack = new IPCPack<Emit>(content);
        // Strict path: a missing server throws, and the result is true only when the pack was
        // handed to the server.
        return this.sendInternal(ipcPack, false);
    }

    @Override
    public boolean sendOrDispatch(Emit content) {
        try {
            IPCPack<Emit> ipcPack = new IPCPack<Emit>(content);
            return this.sendInternal(ipcPack, true);
        } catch (SDKIPCServerNotConnectedException e) {
            ELog.e("[IPCObservableService]sendOrDispatch error: ", e);
            return false;
        }
    }

    @Override
    public boolean send(IPCPack<Emit> ipcPack) throws SDKIPCServerNotConnectedException {
        return this.sendInternal(ipcPack, false);
    }

    @Override
    public boolean sendOrDispatch(IPCPack<Emit> ipcPack) {
        try {
            return this.sendInternal(ipcPack, true);
        } catch (SDKIPCServerNotConnectedException e) {
            ELog.e("[IPCObservableService]sendOrDispatch error: ", e);
            return false;
        }
    }

    private boolean sendInternal(IPCPack<Emit> ipcPack, boolean dispatchIfFail) throws SDKIPCServerNotConnectedException {
        IPCServer ipcServer = ipcClientBinder != null ? ipcClientBinder.getIPCServerOrNull() : null;
        if (ipcServer == null) {
            ELog.w("[" + this.getClass().getSimpleName() + "]send fail[" + (!dispatchIfFail ? "ignore" : "dispatch") + "]. ipcClientBinder or IPCServer is null(IPC Server not connected).");
            // With dispatchIfFail false, a missing server throws. With true, the pack goes to
            // local subscribers only and false is still returned.
            if (!dispatchIfFail)
                throw new SDKIPCServerNotConnectedException("IPC Server is not connected !");
            else
                dispatchMessage(ipcPack);
            return false;
        }

        // A pack that fails preparation is neither sent nor dispatched locally, in either mode.
        if (!prepareIPCPack(ipcPack)) {
            ELog.w("[" + this.getClass().getSimpleName() + "]send fail. ipcPack: " + ipcPack);
            return false;
        }

        try {
            // The route is the id type's enum name plus the id name, e.g.
            // IPC_OBSERVABLE_SERVICE_UNIQUE_ID and the name given to the id.
            ipcServer.send(serviceUniqueId.getUniqueIdType().name(), serviceUniqueId.getName(), ipcPack);
            return true;
        } catch (Exception e) {
            ELog.e("[" + this.getClass().getSimpleName() + "]send fail[" + (!dispatchIfFail ? "ignore" : "dispatch") + "]. ipcPack: " + ipcPack, e);
            // Send errors are swallowed in both modes; only dispatch mode also delivers the pack
            // locally.
            if (!dispatchIfFail)
                return false;
            else
                dispatchMessage(ipcPack);
            return false;
        }

    }

    @Override
    public void dispatchMessage(IPCPack<Emit> ipcPack) {
        // Each subscriber receives the pack content and its route; a subscriber that throws here
        // stops delivery to the remaining ones.
        for (Subscriber subscriber : subscribers) {
            subscriber.onReceive(ipcPack.getContent(), ipcPack.getIpcRoute());
        }
    }
}
