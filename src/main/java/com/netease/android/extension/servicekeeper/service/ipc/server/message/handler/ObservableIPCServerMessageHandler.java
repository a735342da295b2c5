/*
 * Sends one event and its pack to each client binder in the subscriber set over IPC, and drops
 * clients whose process has died. The handler keeps no state of its own; the caller owns the set,
 * which this method may shrink as it runs.
 */
package com.netease.android.extension.servicekeeper.service.ipc.server.message.handler;

import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.netease.android.extension.servicekeeper.id.ServiceUniqueIdType;
import com.netease.android.extension.servicekeeper.service.ipc.tx.ClientBinderWrapper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCClient;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.util.ELog;

import java.util.Iterator;
import java.util.Set;

public class ObservableIPCServerMessageHandler implements IIPCServerMessageHandler {

    @Override
    public void handle(Set<ClientBinderWrapper> subscribers, ServiceUniqueIdType serviceUniqueIdType, String event, IPCPack pack) {
        IBinder client;
        ClientBinderWrapper wrapper;
        Iterator<ClientBinderWrapper> iterator = subscribers.iterator();
        // Dead clients are removed from the live set by value while iterating (its iterator is a
        // snapshot without remove).
        while (iterator.hasNext()) {
            wrapper = iterator.next();
            client = wrapper.getBinder();
            try {
                // asInterface wraps the raw binder in a proxy, so onReceive crosses into the
                // client's process.
                IPCClient.Stub.asInterface(client).onReceive(event, pack);
            } catch (DeadObjectException deadObjectException) {
                // DeadObjectException is a subclass of RemoteException, so it must be caught
                // first; here the dead client's wrapper is removed, so later events skip it.
                ELog.e("[IPCCommunicationAndroidService]Dead client bind proxy object error, remove it !", deadObjectException);
                subscribers.remove(wrapper);
            } catch (RemoteException e) {
                // Other remote failures are only logged: the client stays subscribed and delivery
                // goes on to the remaining clients.
                ELog.e("[IPCCommunicationAndroidService]error: ", e);
            }
        }
    }

}
