/*
 * Runnable posted to the manager's handler that hands one incoming MessageRequest to the manager's
 * MessageDispatcher. The listener is read when the task runs, and the message is dropped if none
 * is set.
 */
package com.telderex.bridge;

import com.telderex.auth.MessageDispatcher;
import com.telderex.auth.MessageRequest;

public class MessageDispatchTask implements Runnable {
    public final BridgeManager manager;
    public final MessageRequest message;

    public MessageDispatchTask(BridgeManager manager, MessageRequest message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run() {
        MessageDispatcher listener = manager.listener;
        if (listener != null) {
            listener.dispatch(message);
        }
    }
}
