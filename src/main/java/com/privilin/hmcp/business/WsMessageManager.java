/*
 * Sends a message object to the instance's ws server as JSON through the injected socket, and
 * tells an optional listener whether it went out.
 */
package com.privilin.hmcp.business;

import android.content.Context;

import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;

/**
 * Sends the app's messages (clipboard, GPS...) to the instance's ws server.
 */
public class WsMessageManager {

    private final IWebSocket mWebSocket;

    public WsMessageManager(Context context, IWebSocket webSocket) {
        mWebSocket = webSocket;
    }

    public void sendWsMessage(BaseWsMessage message, WsMessageType type, OnSendWsMessageListener listener) {
        // When the instance-server socket is not connected, nothing is sent and the listener, if
        // any, gets the fail text instead.
        if (!mWebSocket.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            if (listener != null) {
                listener.sendWsMessageFail("wsServer is not connect, please retry");
            }
            return;
        }
        mWebSocket.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, message.toJson());
        // Success means only that the text was handed to the socket; no reply from the server is
        // awaited.
        if (listener != null) {
            listener.sendWsMessageSuccess();
        }
    }

    public void stopRetrySendWsMessage() {
    }
}
