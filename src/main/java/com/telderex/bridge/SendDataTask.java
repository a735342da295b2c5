/*
 * Sends one buffered message through the manager's connection. The send() result is ignored, so a
 * refused message is not queued again.
 */
package com.telderex.bridge;

public class SendDataTask implements Runnable {
    public final BridgeManager manager;
    public final byte[] data;

    public SendDataTask(BridgeManager manager, byte[] data) {
        this.manager = manager;
        this.data = data;
    }

    @Override
    public void run() {
        manager.connection.send(data);
    }
}
