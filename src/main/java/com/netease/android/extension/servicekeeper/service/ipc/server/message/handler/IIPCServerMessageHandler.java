/*
 * Handler for one server message, given that message's subscriber set, its id type as an enum, the
 * event name and the pack.
 */
package com.netease.android.extension.servicekeeper.service.ipc.server.message.handler;

import com.netease.android.extension.servicekeeper.id.ServiceUniqueIdType;
import com.netease.android.extension.servicekeeper.service.ipc.tx.ClientBinderWrapper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;

import java.util.Set;

public interface IIPCServerMessageHandler {
    void handle(Set<ClientBinderWrapper> subscribers, ServiceUniqueIdType serviceUniqueIdType, String event, IPCPack pack);
}
