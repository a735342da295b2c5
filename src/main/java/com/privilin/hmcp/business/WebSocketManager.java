/*
 * Keeps at most one live websocket per WebSocketType and fans its events out. connect replaces any
 * earlier socket of the type, wires the connection's callbacks to the type's observers and to the
 * caller's handler, and counts connects so later ones are flagged as reconnects. Text messages go
 * to the observers first and then the handler, binary messages only to the handler, and state
 * changes (STATE_OPEN, STATE_CLOSED) only to observers. Sends look the connection up under the
 * manager's lock and then send outside it; user input on the instance socket stamps the
 * last-operation time.
 */
package com.privilin.hmcp.business;

import com.privilin.hmcp.beans.CloudPlayInfo;

import android.content.Context;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.WebSocketObserver;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.websocket.WebSocketConnectionHandler;
import com.privilin.hmcp.websocket.exceptions.WebSocketException;
import com.privilin.hmcp.websocket.types.WebSocketOptions;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the play session's websockets, one per type: the service's access socket, the
 * instance's input socket, the instance's ws server (files, sensors, screen, IME) and the
 * transfer socket. Observers of a type hear its state (1 open, 0 closed) and its text messages.
 */
public class WebSocketManager implements IWebSocket {

    private CloudPlayInfo mCloudPlayInfo;

    private static final String TAG = "WebSocketManager";
    private static final int PING_INTERVAL = 5;
    /**
     * PING_INTERVAL serves as both auto-ping interval and ping timeout, and PING_TIMEOUT_COUNT_MAX
     * as the limit of timed-out pings, in whatever units WebSocketOptions uses.
     */
    private static final int PING_TIMEOUT_COUNT_MAX = 3;

    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN = 1;

    public enum WebSocketType {
        TYPE_ACCESS, TYPE_INSTANCE, TYPE_INSTANCE_WS_SERVER, TYPE_TRANSFER
    }

    /**
     * Hears one instance socket: connects (again), text and binary messages, and its loss.
     */
    public interface SimpleInstanceConnectionHandler {
        void onConnect(boolean isReconnect);

        void onDisconnect(int code, String reason, boolean showPrompt);

        void onTextMessage(String payload);

        void onMessage(byte[] payload, boolean isBinary);

        /**
         * Of these callbacks the manager itself calls only onConnect, onDisconnect, onTextMessage
         * and onMessage.
         */
        void onHeartBeatSuccess();

        void onFirstDiffClockSuccess(long diff);

        void onClockDiffChange(long diff, int clockDiffUse);
    }

    private final Context mContext;
    /**
     * Only the current connection of each type; guarded by the manager's lock.
     */
    private final Map<WebSocketType, WebSocketConnection> mConnections = new EnumMap<>(WebSocketType.class);
    /**
     * Connects made per type; it only grows, so every connect after the first of a type reports a
     * reconnect.
     */
    private final Map<WebSocketType, Integer> mConnectCounts = new EnumMap<>(WebSocketType.class);
    /**
     * Filled with an empty copy-on-write list for each type in the constructor, so get never
     * returns null and observers may be added or removed while a callback iterates.
     */
    private final Map<WebSocketType, List<WebSocketObserver>> mObservers = new EnumMap<>(WebSocketType.class);
    /**
     * Stays 0 until the first user send on the instance socket.
     */
    private volatile long mLastUserOperationTimestamp;

    public WebSocketManager(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
        for (WebSocketType type : WebSocketType.values()) {
            mObservers.put(type, new CopyOnWriteArrayList<>());
        }
    }

    /**
     * Connects the socket of the type to url, dropping an earlier one of that type.
     */
    public synchronized void connect(final WebSocketType type, String url, final SimpleInstanceConnectionHandler handler) {
        // Closing first tells the old socket's observers it closed before the new one is set up.
        disconnect(type);
        final WebSocketConnection connection = new WebSocketConnection(type.name(), mContext);
        mConnections.put(type, connection);
        Integer count = mConnectCounts.get(type);
        // isReconnect is fixed before the count is bumped: the first connect sees no count and
        // reports false, the second sees 1 and reports true.
        final boolean isReconnect = count != null && count > 0;
        mConnectCounts.put(type, count == null ? 1 : count + 1);
        WebSocketOptions options = new WebSocketOptions();
        options.setAutoPingInterval(PING_INTERVAL);
        options.setAutoPingTimeout(PING_INTERVAL);
        options.setAutoPingTimeoutCountMax(PING_TIMEOUT_COUNT_MAX);
        try {
            connection.connect(url, new WebSocketConnectionHandler() {
                @Override
                public void onOpen() {
                    LogUtils.i(TAG, type + " open");
                    notifyState(type, STATE_OPEN);
                    if (handler != null) {
                        handler.onConnect(isReconnect);
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    LogUtils.i(TAG, type + " closed: " + code + ", " + reason);
                    synchronized (WebSocketManager.this) {
                        // A newer connect may already have replaced this connection; only an entry
                        // still holding this very connection is removed, so the new one stays.
                        if (mConnections.get(type) == connection) {
                            mConnections.remove(type);
                        }
                    }
                    notifyState(type, STATE_CLOSED);
                    if (handler != null) {
                        // showPrompt is true for any close code other than a normal close.
                        handler.onDisconnect(code, reason, code != WebSocketConnection.CLOSE_NORMAL);
                    }
                }

                @Override
                public void onMessage(String payload) {
                    for (WebSocketObserver observer : mObservers.get(type)) {
                        observer.onMessage(type, payload);
                    }
                    if (handler != null) {
                        handler.onTextMessage(payload);
                    }
                }

                @Override
                public void onMessage(byte[] payload, boolean isBinary) {
                    if (handler != null) {
                        handler.onMessage(payload, isBinary);
                    }
                }
            }, options);
        } catch (WebSocketException e) {
            LogUtils.e(TAG, type + " connect failed: " + e.getMessage());
            CountlyUtil.recordErrorEvent(type + " connect failed: " + e.getMessage());
            // A failed connect leaves no entry, and observers get no state change; only the
            // handler hears it, as a cannot-connect close with a prompt.
            mConnections.remove(type);
            if (handler != null) {
                handler.onDisconnect(WebSocketConnection.CLOSE_CANNOT_CONNECT, e.getMessage(), true);
            }
        }
    }

    public void connect2Instance(String url, SimpleInstanceConnectionHandler handler) {
        connect(WebSocketType.TYPE_INSTANCE, url, handler);
    }

    public void connect2InstanceWsServer(String url, SimpleInstanceConnectionHandler handler) {
        connect(WebSocketType.TYPE_INSTANCE_WS_SERVER, url, handler);
    }

    /**
     * Closes the socket of the type; its handler is not told, its observers hear it closed.
     */
    public synchronized void disconnect(WebSocketType type) {
        // Removing before cutting off means that if this connection later reports onClose, its
        // identity check finds it gone and leaves the map alone.
        WebSocketConnection connection = mConnections.remove(type);
        if (connection != null) {
            connection.cutOff(false);
            notifyState(type, STATE_CLOSED);
        }
    }

    public void disconnect2Instance() {
        disconnect(WebSocketType.TYPE_INSTANCE);
    }

    public void disconnect2InstanceWsServer() {
        disconnect(WebSocketType.TYPE_INSTANCE_WS_SERVER);
    }

    public void disconnect2Transfer() {
        disconnect(WebSocketType.TYPE_TRANSFER);
    }

    @Override
    public synchronized boolean isConnect(WebSocketType type) {
        WebSocketConnection connection = mConnections.get(type);
        return connection != null && connection.isConnected();
    }

    @Override
    public void sendTextMessage(WebSocketType type, String message) {
        sendTextMessage(type, message, false);
    }

    /**
     * Sends on the socket of the type. Input the user made (not fromApp) on the instance socket
     * marks the time of the last user operation.
     */
    public void sendTextMessage(WebSocketType type, String message, boolean fromApp) {
        WebSocketConnection connection;
        synchronized (this) {
            connection = mConnections.get(type);
        }
        // A missing socket or a refused send is only logged; callers get no result.
        if (connection == null || !connection.sendMessage(message)) {
            LogUtils.e(TAG, "not sent on " + type + ": " + message);
            return;
        }
        // The one-argument overload passes fromApp false, so any instance-socket send through
        // IWebSocket counts as user input.
        if (type == WebSocketType.TYPE_INSTANCE && !fromApp) {
            mLastUserOperationTimestamp = System.currentTimeMillis();
        }
    }

    public long getLastUserOperationTimestamp() {
        return mLastUserOperationTimestamp;
    }

    @Override
    public void addObserver(WebSocketType type, WebSocketObserver observer) {
        // Null observers and duplicates are ignored.
        if (observer != null && !mObservers.get(type).contains(observer)) {
            mObservers.get(type).add(observer);
        }
    }

    @Override
    public void removeObserver(WebSocketType type, WebSocketObserver observer) {
        mObservers.get(type).remove(observer);
    }

    /**
     * Opens the instance's transfer socket; the helper follows its state and messages. Without a
     * helper (the service keeps transfer off) none opens.
     */
    public void connect2Transfer(String url, TransferHelper helper) {
        if (helper == null) {
            return;
        }
        helper.setWebSocket(this);
        addObserver(WebSocketType.TYPE_TRANSFER, helper);
        // No handler: the transfer socket's binary messages go nowhere, and its text and state
        // reach the helper only as an observer.
        connect(WebSocketType.TYPE_TRANSFER, url, null);
    }

    /** Checks the access socket at once with a ping message. */
    public void sendPing2() {
        // fromApp is true, and on the access socket the send never touches the last-operation
        // time.
        sendTextMessage(WebSocketType.TYPE_ACCESS, "ping", true);
    }

    public void setCloudPlayInfo(CloudPlayInfo cloudPlayInfo) {
        mCloudPlayInfo = cloudPlayInfo;
    }

    private void notifyState(WebSocketType type, int state) {
        for (WebSocketObserver observer : mObservers.get(type)) {
            observer.onObserver(type, state);
        }
    }
}
