/*
 * Opens a websocket on a new OkHttpClient built for each connect from the options. It refuses a
 * second connect while one is open or opening, and any URL that is not ws or wss. The listener
 * runs on OkHttp's threads: it updates the volatile flags first and then posts the event to the
 * handler. mWebSocket marks the current socket, so callbacks from a socket that was cut off or
 * replaced are dropped. sendMessage works only while connected; sendClose goes through the closing
 * handshake, while cutOff cancels at once.
 */
package com.privilin.hmcp.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.websocket.exceptions.WebSocketException;
import com.privilin.hmcp.websocket.types.WebSocketOptions;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One websocket connection, over OkHttp. Events go to the handler on the main thread; a
 * connection that fails to open closes with CLOSE_CANNOT_CONNECT, one that drops later with
 * CLOSE_CONNECTION_LOST.
 */
public class WebSocketConnection {

    public static final String TAG = "WebSocketConnection";

    public static final int CLOSE_NORMAL = 1;
    public static final int CLOSE_CANNOT_CONNECT = 2;
    public static final int CLOSE_CONNECTION_LOST = 3;

    private final String mName;
    /**
     * Every handler call is posted here, so the app's handler never runs on OkHttp's threads.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The flags and socket are volatile because the listener writes them on OkHttp's threads while
     * the app reads them on its own.
     */
    private volatile WebSocket mWebSocket;
    private volatile boolean mConnected;
    private volatile boolean mConnecting;
    private volatile WebSocketConnectionHandler mHandler;

    public WebSocketConnection(String name, Context context) {
        mName = name;
    }

    public WebSocketConnection() {
        this("ws", null);
    }

    public void connect(String url, WebSocketConnectionHandler handler) throws WebSocketException {
        connect(url, handler, new WebSocketOptions());
    }

    public synchronized void connect(String url, final WebSocketConnectionHandler handler, WebSocketOptions options)
            throws WebSocketException {
        // A connection that is still opening counts too, so two sockets can never race for one
        // handler.
        if (mConnected || mConnecting) {
            throw new WebSocketException("already connected");
        }
        if (url == null || !(url.startsWith("ws://") || url.startsWith("wss://"))) {
            throw new WebSocketException("unsupported scheme for websocket URI: " + url);
        }
        // A read timeout of 0 means no read timeout in OkHttp, so a quiet but live stream is not
        // dropped; only pings detect a dead link.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS);
        if (options != null && options.getAutoPingInterval() > 0) {
            // OkHttp drops the socket when a ping is not answered before the next one; the
            // allowed misses stretch the interval.
            int misses = Math.max(1, options.getAutoPingTimeoutCountMax());
            // With the defaults, 10 s times 1 miss gives a 10 s ping; an interval of 10 with 3
            // allowed misses gives 30 s.
            builder.pingInterval((long) options.getAutoPingInterval() * misses, TimeUnit.SECONDS);
        }
        if (options != null && options.getTLSEnabledProtocols() != null) {
            String[] names = options.getTLSEnabledProtocols();
            TlsVersion[] versions = new TlsVersion[names.length];
            for (int i = 0; i < names.length; i++) {
                versions[i] = TlsVersion.forJavaName(names[i]);
            }
            builder.connectionSpecs(Arrays.asList(
                    new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(versions).build(),
                    ConnectionSpec.CLEARTEXT));
        }
        String httpUrl = url.startsWith("wss://") ? "https://" + url.substring(6) : "http://" + url.substring(5);
        mConnecting = true;
        mHandler = handler;
        mWebSocket = builder.build().newWebSocket(new Request.Builder().url(httpUrl).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                mConnecting = false;
                mConnected = true;
                // The flags are set before posting, so isConnected and sendMessage already succeed
                // when the handler's onOpen runs.
                mMainHandler.post(handler::onOpen);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                mMainHandler.post(() -> handler.onMessage(text));
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                final byte[] data = bytes.toByteArray();
                mMainHandler.post(() -> handler.onMessage(data, true));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answering the peer's close completes the handshake, and OkHttp then calls
                // onClosed, which reports CLOSE_NORMAL.
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                closed(webSocket, CLOSE_NORMAL, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                LogUtils.e(TAG, mName + " failure: " + t);
                // mConnected tells the two failures apart: it is set only after onOpen, so a
                // failure before then is CLOSE_CANNOT_CONNECT.
                closed(webSocket, mConnected ? CLOSE_CONNECTION_LOST : CLOSE_CANNOT_CONNECT, String.valueOf(t.getMessage()));
            }

            private void closed(WebSocket webSocket, int code, String reason) {
                // cutOff nulls mWebSocket before cancelling, so the failure that cancel causes
                // ends here and the handler hears nothing twice. Events from a socket replaced by
                // a later connect are ignored the same way.
                if (webSocket != mWebSocket) {
                    return;
                }
                mConnecting = false;
                mConnected = false;
                mWebSocket = null;
                mMainHandler.post(() -> handler.onClose(code, reason));
            }
        });
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean sendMessage(String payload) {
        // The field is read once into a local, so a cutOff on another thread cannot null it
        // between the check and the send.
        WebSocket webSocket = mWebSocket;
        return mConnected && webSocket != null && webSocket.send(payload);
    }

    public boolean sendMessage(byte[] payload, boolean isBinary) {
        WebSocket webSocket = mWebSocket;
        return mConnected && webSocket != null && webSocket.send(ByteString.of(payload));
    }

    /** Closes the connection normally; the handler hears CLOSE_NORMAL. */
    public void sendClose() {
        WebSocket webSocket = mWebSocket;
        if (webSocket != null) {
            webSocket.close(1000, "close");
        }
    }

    /**
     * Drops the connection at once, without the closing handshake; the handler hears
     * CLOSE_CONNECTION_LOST only when notifyHandler is set.
     */
    public synchronized void cutOff(boolean notifyHandler) {
        WebSocket webSocket = mWebSocket;
        final WebSocketConnectionHandler handler = mHandler;
        // The state is cleared before cancel, so a new connect may start at once and the old
        // socket's late callbacks fail the identity check in closed.
        mWebSocket = null;
        mConnected = false;
        mConnecting = false;
        if (webSocket != null) {
            webSocket.cancel();
            if (notifyHandler && handler != null) {
                mMainHandler.post(() -> handler.onClose(CLOSE_CONNECTION_LOST, "cut off"));
            }
        }
    }
}
