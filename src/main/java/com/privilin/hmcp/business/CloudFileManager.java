package com.privilin.hmcp.business;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.listeners.WebSocketObserver;
import com.privilin.hmcp.utils.LogUtils;

/**
 * Follows the instance's file operations (upload/download) on its ws server and cancels the
 * running ones when the play stops or pauses.
 */
public class CloudFileManager implements WebSocketObserver {

    private static final String TAG = "CloudFileManager";
    private final IWebSocket mWebSocket;

    public CloudFileManager(IWebSocket webSocket) {
        mWebSocket = webSocket;
    }

    public WebSocketObserver getObserver() {
        return this;
    }

    /** Asks the instance to cancel its running operations of this kind. */
    public void cancel(CloudOperation operation) {
        if (!mWebSocket.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            return;
        }
        JSONObject message = new JSONObject(true);
        message.put("type", "cancel");
        message.put("operation", operation.name());
        mWebSocket.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, message.toJSONString());
    }

    @Override
    public void onObserver(WebSocketManager.WebSocketType type, int state) {
    }

    @Override
    public void onMessage(WebSocketManager.WebSocketType type, String msg) {
        try {
            JSONObject json = JSON.parseObject(msg);
            if (json != null && "cancel".equals(json.getString("type"))) {
                LogUtils.i(TAG, "instance cancelled " + json.getString("operation"));
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "not a file message");
        }
    }
}
