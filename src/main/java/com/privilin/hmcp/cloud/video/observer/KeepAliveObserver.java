/*
 * Turns keep-alive replies arriving on the WebSocket into calls to
 * InnerDownloadCallback.onStartKeepAlive. onMessage parses the text into a Message and, for type
 * 2, reads the payload as JSON; operation 41 carries a data object whose boolean flag is passed
 * on. An org.json parse error reports false instead. Connection state changes are ignored, and
 * release clears the callback so later messages reach nobody.
 */
package com.privilin.hmcp.cloud.video.observer;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.InnerDownloadCallback;
import com.privilin.hmcp.listeners.WebSocketObserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保活
 */
public class KeepAliveObserver implements WebSocketObserver {
    private final static String TAG = KeepAliveObserver.class.getSimpleName();
    private InnerDownloadCallback mCallback;

    public KeepAliveObserver(InnerDownloadCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onObserver(WebSocketManager.WebSocketType type, int state) {

    }

    @Override
    public void onMessage(WebSocketManager.WebSocketType type, String msg) {

        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            Message webMsg = JSON.parseObject(msg, Message.class);
            if (webMsg.type == 2) {
                String payload = webMsg.payload;
                JSONObject jsonObject = new JSONObject(payload);
                // Payloads without an operation field, and operations other than 41, are ignored
                // with no callback.
                if (jsonObject.has("operation")) {
                    Integer operation = jsonObject.getInt("operation");
                    String data = jsonObject.optString("data");

                    //41: 请求保活命令
                    if (operation == 41) {
                        JSONObject dataObject = new JSONObject(data);
                        // getBoolean throws when flag is missing or not convertible to a boolean,
                        // which lands in the catch below and reports false.
                        boolean flag = dataObject.getBoolean("flag");
                        if (this.mCallback != null) {
                            this.mCallback.onStartKeepAlive(flag);
                        }
                        CountlyUtil.recordErrorEvent("keep alive unknow result");
                    }
                }
            }
        } catch (JSONException e) {
            CountlyUtil.recordErrorEvent("keep alive exception: " + Log.getStackTraceString(e));
            if (this.mCallback != null) {
                this.mCallback.onStartKeepAlive(false);
            }
        }
    }

    public void release() {
        this.mCallback = null;
    }
}
