/*
 * Listener for four IPC link events: connect, disconnect, attach and detach.
 */
package com.netease.android.extension.servicekeeper.service.ipc.listener;

public interface OnIPCConnectListener {
    void onIPCConnected();

    void onIPCDisconnected();

    void onIPCAttached();

    void onIPCDetached();
}
