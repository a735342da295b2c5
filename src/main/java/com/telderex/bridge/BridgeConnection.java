/*
 * Binds to an external bridge service over AIDL, keeps the bound interface, and relays bytes in
 * both directions. Once connected, it registers a listener and then drains the manager's
 * pendingQueue by posting a SendDataTask for each buffered message to the manager's handler.
 * Incoming data carries a 12-byte big-endian header whose first short is a type. Type 3
 * acknowledges an earlier send and resolves its callback; any other type is acknowledged back and
 * dispatched as a MessageRequest. On disconnect it unbinds and binds again, so the link reconnects
 * without any caller action.
 */
package com.telderex.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralmevex.ls.bridge.BridgeInterface;
import com.ralmevex.ls.bridge.OnInvokeListener;
import com.telderex.logging.BinaryHeaderParser;
import com.telderex.logging.LoggerInitializer;
import com.telderex.auth.MessageRequest;
import com.telderex.auth.ResultCallback2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * BridgeConnection 是与服务进行通信的调用封装，
 * 负责应用与服务进行连接，重连，发送数据，接收数据等操作。
 */
public class BridgeConnection {

    /**
     * BridgeInterface接口封装
     */
    public BridgeInterface bridge;
    /**
     * 仅表示已经设置了连接或者正在进行连接操作，不代表当前是否可以发送消息
     */
    public volatile boolean connected = false;
    /**
     * Android上下文对象
     */
    public Context context;
    /**
     * 回调接口
     */
    public ConnectionCallback callback;

    /**
     * 服务连接对象
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            int logLevel = LoggerInitializer.logLevel;
            // The listener is added before this.bridge is set, so send() only starts succeeding
            // after the listener is registered.
            BridgeInterface bridge = BridgeInterface.Stub.asInterface(service);
            try {
                //监听来自Bridge的广播
                bridge.addListener(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            BridgeConnection.this.bridge = bridge;
            //连接成功后发送缓冲队列中的消息
            ConnectionCallback callback = BridgeConnection.this.callback;
            if (callback != null) {
                // The callback must be a BridgeManager; any other ConnectionCallback fails this
                // cast.
                BridgeManager manager = (BridgeManager) callback;
                int managerLogLevel = LoggerInitializer.logLevel;
                // pendingQueue is an ArrayDeque, so every access happens under its own lock,
                // matching SendOrQueueTask. The loop returns as soon as poll() yields null, that
                // is, when the queue is empty.
                synchronized (manager.pendingQueue) {
                    while (true) {
                        byte[] data = manager.pendingQueue.poll();
                        if (data == null) {
                            return;
                        }
                        // Sending goes through the handler thread rather than this binder
                        // callback, so buffered messages are sent in queue order on the same
                        // thread as the other posted tasks.
                        manager.handler.post(new SendDataTask(manager, data));
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            int logLevel = LoggerInitializer.logLevel;
            // Clearing connected here is required, because bind() returns immediately while the
            // flag is still true.
            connected = false;
            bridge = null;
            //解绑后重新连接
            context.unbindService(serviceConnection);

            bind();

        }
    };


    /**
     * 服务监听器,监听来自Bridge的消息
     */
    public OnInvokeListener listener = new OnInvokeListener.Stub() {
        @Override
        public void onReceiveData(byte[] data) {
            ConnectionCallback callback = BridgeConnection.this.callback;
            if (callback != null) {
                BridgeManager manager = (BridgeManager) callback;
                if (data != null) {
                    for (int i = 0; i < data.length; i++) {
                        (Integer.toHexString(data[i] & 0xff) + " ").length();
                    }
                }
                int logLevel = LoggerInitializer.logLevel;
                // Data is processed only after the manager has called connect(); otherwise it is
                // dropped with no acknowledgement.
                if (manager.connected.get()) {
                    // copyOf pads a shorter array with zero bytes, so the header read always has
                    // 12 bytes. getShort reads bytes 0-1 as the type.
                    ByteBuffer header = ByteBuffer.wrap(Arrays.copyOf(data, 12));
                    ByteOrder order = ByteOrder.BIG_ENDIAN;
                    header.order(order);
                    // 类型为3表示对已发送消息的回应
                    if (header.getShort() == 3) {
                        ByteBuffer buffer = ByteBuffer.wrap(data);
                        buffer.order(order);
                        // Skips the type short; the next short and long (bytes 2-3 and 4-11)
                        // identify the acknowledged message.
                        buffer.getShort();
                        short msgType = buffer.getShort();
                        long id = buffer.getLong();
                        // The key format matches the one used in pendingRequests and callbacks.
                        // For example, msgType 0x0012 with id 0x1F gives "12-1f". A negative
                        // msgType is sign-extended, so -1 gives "ffffffff-" followed by the id.
                        String key = Integer.toHexString(msgType) + "-" + Long.toHexString(id);
                        // Only an entry that is still pending is resolved; if ResponseTimeoutTask
                        // has already removed it, the acknowledgement is ignored.
                        if (manager.pendingRequests.get(key) != null) {
                            manager.pendingRequests.remove(key);
                            ResultCallback2 resultCallback = manager.callbacks.get(key);
                            if (resultCallback != null) {
                                resultCallback.onResult(true, key);
                                manager.callbacks.remove(key);
                            }
                        }
                    } else {
                        // 回复收到：复制消息头并把类型改为3
                        BridgeConnection connection = manager.connection;
                        // The ack reuses the incoming 12-byte header and overwrites bytes 0-1 with
                        // the big-endian short 3, so the peer sees its own type and id echoed
                        // under the reply type.
                        byte[] ack = Arrays.copyOf(data, 12);
                        byte[] ackType = {(byte) 0, (byte) 3};
                        ack[0] = ackType[0];
                        ack[1] = ackType[1];
                        // The ack is sent before dispatch, and its send() result is not checked.
                        connection.send(ack);
                        String[] parts = BinaryHeaderParser.parseHeader(data);
                        // BinaryHeaderParser.parseHeader must return at least two elements or this
                        // throws.
                        MessageRequest request = new MessageRequest(parts[0], parts[1]);
                        Handler handler = manager.handler;
                        if (handler != null) {
                            // Dispatch runs on the manager's handler thread; if there is no
                            // handler yet, the request is dropped after being acknowledged.
                            handler.post(new MessageDispatchTask(manager, request));
                        }
                    }
                }
            }
        }
    };


    public BridgeConnection(Context context, ConnectionCallback callback) {
        // Keeps the application context rather than the passed one; bindService and unbindService
        // both use it.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * 检查服务并连接。
     */
    public final void bind() {
        // connected is set before bindService and reset only on a refused bind or a disconnect, so
        // repeat calls while a bind is in progress do nothing.
        if (connected) {
            return;
        }
        connected = true;
        Intent intent = new Intent();
        intent.setAction("com.ralmevex.ls.bridge.BIND_CREATE");
        intent.setPackage("com.ralmevex.ls.bridge");
        // Targets the bridge package explicitly. BIND_AUTO_CREATE starts the service if needed,
        // and BIND_ABOVE_CLIENT ranks it above this app for the system.
        boolean bind = context.bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
        if (!bind) {
            // A refused bind clears the flag so that a later bind() can retry.
            connected = false;
            int logLevel = LoggerInitializer.logLevel;
        }
    }

    /**
     * 发送消息。
     *
     * @param data 消息内容
     * @return 是否可以发送消息（不一定是成功）
     */
    public boolean send(byte[] data) {
        try {
            BridgeInterface bridge = this.bridge;
            if (bridge != null) {
                // Returns the bridge's own result. It also returns false when not yet connected
                // (bridge is null) or when the remote call throws, and SendOrQueueTask relies on
                // that false to buffer the data.
                return bridge.sendData(data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            e.getMessage();
            int logLevel = LoggerInitializer.logLevel;
        }
        return false;
    }

    /**
     * Marker type with no methods; the connection casts it to BridgeManager to reach the queue,
     * maps and handler.
     */
    public interface ConnectionCallback {

    }
}
