/*
 * Tries to send a message immediately; if send() returns false, it appends the message to
 * pendingQueue under its lock, to be drained on the next onServiceConnected.
 */
package com.telderex.bridge;

public class SendOrQueueTask implements Runnable {
    public final BridgeManager manager;
    public final byte[] data;

    public SendOrQueueTask(BridgeManager manager, byte[] data) {
        this.manager = manager;
        this.data = data;
    }

    @Override
    public void run() {
        if (!manager.connection.send(data)) {
            synchronized (manager.pendingQueue) {
                manager.pendingQueue.add(data);
            }
        }
    }
}
