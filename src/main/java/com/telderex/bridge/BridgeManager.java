/*
 * Owns one BridgeConnection, a background handler thread and the shared state the bridge tasks
 * use. That state is a queue of unsent messages and two maps, keyed by "type-id" hex strings,
 * holding requests awaiting acknowledgement and their result callbacks.
 */
package com.telderex.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import com.telderex.auth.MessageDispatcher;
import com.telderex.auth.ResultCallback2;

/**
 * 桥接管理类，负责对SDK与APP通信的桥接和管理，简化复杂的调用操作。
 */
public class BridgeManager implements BridgeConnection.ConnectionCallback {
    //通信连接
    public BridgeConnection connection;
    //上下文对象
    public Context context;
    //是否处于已连接状态（不一定代表连接可用）
    public AtomicBoolean connected = new AtomicBoolean(false);
    //消息派发器
    public MessageDispatcher listener;
    /**
     * Runs on the "message" HandlerThread created in connect(); send and dispatch tasks are posted
     * here.
     */
    public Handler handler;
    //消息缓冲队列
    public final ArrayDeque<byte[]> pendingQueue = new ArrayDeque<>();
    //待回应的消息请求
    public final Map<String, byte[]> pendingRequests = new ConcurrentHashMap<>();
    //消息请求的回调函数
    public final Map<String, ResultCallback2> callbacks = new ConcurrentHashMap<>();

    public BridgeManager(Context context) {
        this.context = context;
    }

    /**
     * 执行连接方法。
     */
    public void connect() {
        // compareAndSet ensures only the first call creates the connection and thread; later calls
        // do nothing, since connected is never reset in this class.
        if (connected.compareAndSet(false, true)) {
            connection = new BridgeConnection(context, this);
            connection.bind();

            if (handler == null) {
                HandlerThread ht = new HandlerThread("message");
                ht.start();
                handler = new Handler(ht.getLooper());
            }
        }
    }
}
