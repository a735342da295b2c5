/*
 * Delivers an event and its pack to each subscribed client. Every stored binder is turned into an
 * IPCClient proxy and onReceive is called on it, with an explicit iterator so dead clients can be
 * dropped during the loop.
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
        Iterator<ClientBinderWrapper> iterator = subscribers.iterator();
        while (iterator.hasNext()) {
            client = iterator.next().getBinder();
            try {
                IPCClient.Stub.asInterface(client).onReceive(event, pack);
            } catch (DeadObjectException deadObjectException) {
                ELog.e("[IPCCommunicationAndroidService]Dead client bind proxy object error, remove it !", deadObjectException);
                iterator.remove();
            } catch (RemoteException e) {
                ELog.e("[IPCCommunicationAndroidService]error: ", e);
            }
        }
    }

}
