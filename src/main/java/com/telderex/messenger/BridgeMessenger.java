/*
 * Implements the messenger SDK interface on top of one process-wide ServiceHub and its
 * BridgeManager. init creates the shared hub once, connects the manager and installs a dispatcher
 * that forwards each incoming request's key and value to the current listener. sendMessage wraps
 * the payload in a binary packet, registers the packet and a callback under a key read from its
 * header, and posts a send task and a 20-second timeout task on the manager's handler. release
 * detaches the listener and, if the manager was connected, unbinds the connection, stops the
 * handler thread and clears all pending state.
 */
package com.telderex.messenger;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.ls.bridge.BridgeInterface;
import com.telderex.auth.MessageDispatcher;
import com.telderex.auth.MessageRequest;
import com.telderex.auth.ResultCallback2;
import com.telderex.auth.ServiceHub;
import com.telderex.bridge.BridgeConnection;
import com.telderex.bridge.BridgeManager;
import com.telderex.bridge.ResponseTimeoutTask;
import com.telderex.bridge.SendOrQueueTask;
import com.telderex.logging.BinaryHeaderParser;
import com.telderex.logging.LoggerInitializer;
import com.telderex.sdk.OnMessageListener;
import com.telderex.sdk.SendListener;
import com.telderex.sdk.YiKeMessenger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BridgeMessenger implements YiKeMessenger {
    public ServiceHub hub;
    public OnMessageListener listener;

    @Override
    public void init(Context context, OnMessageListener listener) {
        // Double-checked locking creates the hub once per process, so later init calls reuse it
        // and their context is ignored.
        if (ServiceHub.instance == null) {
            synchronized (ServiceHub.class) {
                if (ServiceHub.instance == null) {
                    ServiceHub.instance = new ServiceHub(context);
                }
            }
        }
        hub = ServiceHub.instance;

        this.listener = listener;

        // The dispatcher reads BridgeMessenger.this.listener at dispatch time rather than
        // capturing it, so after release sets it to null, any later incoming messages are dropped
        // instead of reaching the old listener.
        MessageDispatcher dispatcher = new MessageDispatcher() {
            @Override
            public void dispatch(MessageRequest request) {
                OnMessageListener current = BridgeMessenger.this.listener;
                if (current != null) {
                    current.onMessage(request.key, request.value);
                }
            }
        };
        BridgeManager manager = hub.store;
        manager.connect();
        manager.listener = dispatcher;
    }

    @Override
    public void release() {
        listener = null;

        // The listener is cleared even when no hub exists, and the hub reference is dropped even
        // when the manager was not connected.
        ServiceHub currentHub = hub;
        if (currentHub != null) {
            BridgeManager manager = currentHub.store;
            int logLevel = LoggerInitializer.logLevel;
            // compareAndSet lets only one caller run the teardown, so a second or concurrent
            // release skips it instead of unbinding twice.
            if (manager.connected.compareAndSet(true, false)) {
                BridgeConnection connection = manager.connection;
                if (connection != null) {
                    BridgeInterface bridge = connection.bridge;
                    if (bridge != null) {
                        try {
                            // A RemoteException here is printed and swallowed so that the unbind
                            // and the clearing below still happen.
                            bridge.removeListener(connection.listener);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    connection.connected = false;
                    connection.bridge = null;
                    connection.context.unbindService(connection.serviceConnection);
                    manager.connection = null;
                }
                Handler handler = manager.handler;
                if (handler != null) {
                    // Quitting the looper ends the handler thread, and send or timeout tasks still
                    // queued on it never run.
                    handler.getLooper().quit();
                    manager.handler = null;
                }
                // The pending queue is cleared under its own monitor, while the two maps below are
                // cleared without a lock.
                synchronized (manager.pendingQueue) {
                    manager.pendingQueue.clear();
                }
                manager.pendingRequests.clear();
                manager.callbacks.clear();
                manager.listener = null;
            }
            hub = null;
        }
    }

    @Override
    public String sendMessage(String payload, SendListener listener) {
        ServiceHub currentHub = hub;
        if (currentHub != null) {
            // The callback holds only the SendListener and ignores the messenger reference it is
            // given.
            SendCallback callback = new SendCallback(this, listener);
            BridgeManager manager = currentHub.store;
            // connect() is called again on every send, not only in init.
            manager.connect();
            byte[] packet;
            // header: version (short), sequence (short), timestamp (long), then the payload
            synchronized (BinaryHeaderParser.class) {
                // The increment and the header write both happen under the class lock, so two
                // concurrent sends cannot put the same sequence number in their packets.
                BinaryHeaderParser.sequence++;
                byte[] bytes = payload.getBytes();
                // The 12 extra bytes are the header: 2 for the version, 2 for the sequence and 8
                // for the timestamp. For example, the payload "hi" encodes to 2 bytes in the
                // platform default charset and gives a 14-byte packet.
                ByteBuffer buffer = ByteBuffer.allocate(bytes.length + 12);
                buffer.order(ByteOrder.BIG_ENDIAN);
                buffer.putShort((short) 1);
                buffer.putShort(BinaryHeaderParser.sequence);
                buffer.putLong(System.currentTimeMillis());
                buffer.put(bytes);
                // When 32767 (Short.MAX_VALUE) has been written, the counter drops to 16383, so
                // the next packet carries 16384. After the first wrap the values cycle through
                // 16384..32767 and never overflow to negative.
                if (BinaryHeaderParser.sequence == 32767) {
                    BinaryHeaderParser.sequence = 16383;
                }
                packet = buffer.array();
            }
            // The first two strings from parseHeader become the request key and value. The key
            // indexes both maps and is what the caller gets back.
            String[] header = BinaryHeaderParser.parseHeader(packet);
            MessageRequest request = new MessageRequest(header[0], header[1]);
            int logLevel = LoggerInitializer.logLevel;
            // payloads and callbacks are filled before this post, so a reply or timeout for this
            // id finds them even when the handler thread sends at once.
            manager.pendingRequests.put(request.key, packet);
            manager.callbacks.put(request.key, callback);
            manager.handler.post(new SendOrQueueTask(manager, packet));
            // If no reply arrives, the timeout task runs 20000 ms (20 s) after this post.
            manager.handler.postDelayed(new ResponseTimeoutTask(manager, request), 20000L);
            return request.key;
        }
        return null;
    }

    /**
     * 消息的回调
     */
    public static class SendCallback implements ResultCallback2 {
        /**
         * May be null, and SendResultTask checks for that before calling it.
         */
        public final SendListener listener;

        public SendCallback(BridgeMessenger sdk, SendListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(boolean success, String reason) {

            // The result is moved to the main-thread executor, so the SendListener is called there
            // whichever thread reported the outcome.
            AppExecutors.mainThread().execute(new SendResultTask(this, success, reason));
        }

        /**
         * The task reaches the listener through its explicit callback field, not through the
         * enclosing instance.
         */
        public class SendResultTask implements Runnable {
            public final BridgeMessenger.SendCallback callback;
            public final boolean success;
            public final String message;

            public SendResultTask(BridgeMessenger.SendCallback callback, boolean success, String message) {
                this.callback = callback;
                this.success = success;
                this.message = message;
            }

            @Override
            public void run() {
                SendListener listener = this.callback.listener;
                if (listener != null) {
                    listener.onResult(success, message);
                }
            }
        }
    }
}
