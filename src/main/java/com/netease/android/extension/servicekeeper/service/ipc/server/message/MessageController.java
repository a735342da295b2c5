/*
 * Routes an IPC message to the client binders subscribed under the sender's scope. handleMessage
 * reads the scope id from the pack's route and takes that scope's subscriber set from the caller's
 * shared map. It then parses the type string into a ServiceUniqueIdType and hands everything to
 * the handler registered for that type in a static table.
 */
package com.netease.android.extension.servicekeeper.service.ipc.server.message;

import com.netease.android.extension.ext.CollectionExt;
import com.netease.android.extension.servicekeeper.id.ServiceUniqueIdType;
import com.netease.android.extension.servicekeeper.service.ipc.server.message.handler.IIPCServerMessageHandler;
import com.netease.android.extension.servicekeeper.service.ipc.server.message.handler.ObservableIPCServerMessageHandler;
import com.netease.android.extension.servicekeeper.service.ipc.tx.ClientBinderWrapper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.util.ELog;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MessageController implements IMessageController {

    /**
     * Filled once in the static block and only read afterwards. IPC_OBSERVABLE_SERVICE_UNIQUE_ID
     * is its only key, so a type like OBSERVABLE_SERVICE_UNIQUE_ID parses but then fails the
     * handler lookup.
     */
    private static final HashMap<ServiceUniqueIdType, IIPCServerMessageHandler> SERVICE_UNIQUE_ID_TYPE_MESSAGE_HANDLERS = new HashMap<>();

    static {
        SERVICE_UNIQUE_ID_TYPE_MESSAGE_HANDLERS.put(
                ServiceUniqueIdType.IPC_OBSERVABLE_SERVICE_UNIQUE_ID,
                new ObservableIPCServerMessageHandler()
        );
    }

    @Override
    public void handleMessage(ConcurrentHashMap<String,
            Set<ClientBinderWrapper>> subscribersMap, String serviceUniqueIdType, String event, IPCPack pack) {
        String scopeUniqueId = pack.getIpcRoute().getFromSKCSerial().getScopeUniqueId();
        if (scopeUniqueId == null) {
            throw new IllegalArgumentException("[MessageController]send, scopeUniqueId is null !");
        }

        Set<ClientBinderWrapper> subscribers = subscribersMap.get(scopeUniqueId);
        // The subscriber check runs before the type is parsed. A message to a scope with no
        // subscribers is therefore logged and dropped even when its type string is invalid.
        if (CollectionExt.isEmpty(subscribers)) {
            ELog.w("[MessageController]send, empty subscribers with scopeUniqueId[" + scopeUniqueId + "]");
            return;
        }

        ServiceUniqueIdType idType;
        // Catching Throwable turns both an unknown name and a null string from valueOf into an
        // UnsupportedOperationException.
        try {
            idType = ServiceUniqueIdType.valueOf(serviceUniqueIdType);
        } catch (Throwable e) {
            throw new UnsupportedOperationException("Unique id type '" + serviceUniqueIdType + "' is not found !");
        }

        IIPCServerMessageHandler messageHandler = SERVICE_UNIQUE_ID_TYPE_MESSAGE_HANDLERS.get(idType);
        if (messageHandler == null) {
            throw new UnsupportedOperationException("The ServerMessageHandler with Unique id type '" + serviceUniqueIdType + "' is not found !");
        }

        // The set handed over is the one stored in subscribersMap, so a handler that removes
        // entries changes what the map holds.
        messageHandler.handle(subscribers, idType, event, pack);
    }

}
