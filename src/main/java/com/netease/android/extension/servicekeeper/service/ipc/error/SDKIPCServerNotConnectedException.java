/*
 * Checked exception with a message only; IPC send and tryLock methods declare it.
 */
package com.netease.android.extension.servicekeeper.service.ipc.error;

public class SDKIPCServerNotConnectedException extends Exception {
    public SDKIPCServerNotConnectedException(String message) {
        super(message);
    }
}
