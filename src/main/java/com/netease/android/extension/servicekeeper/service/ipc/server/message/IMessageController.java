/*
 * Handles one server message, given the subscribers map keyed by string, the id type as a string,
 * the event name and the pack.
 */
package com.netease.android.extension.servicekeeper.service.ipc.server.message;

import com.netease.android.extension.servicekeeper.service.ipc.tx.ClientBinderWrapper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public interface IMessageController {
    void handleMessage(ConcurrentHashMap<String, Set<ClientBinderWrapper>> subscribersMap, String serviceUniqueIdType, String event, IPCPack pack);
}
