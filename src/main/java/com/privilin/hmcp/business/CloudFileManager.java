/*
 * Moves the phone's files to the instance over the instance's ws server socket and cancels
 * operations there. upload reads a file whole, parks its callback in mUploads under the file name
 * and sends one JSON message; onMessage later takes the instance's "upload" answer off that map.
 * cancel sends a one-way message and awaits no answer. Both need the socket connected.
 */
package com.privilin.hmcp.business;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.cloud.video.DownloadTaskProxy;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WebSocketObserver;
import com.privilin.hmcp.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The instance's file operations on its ws server: sends the phone's files up to it, and cancels
 * the running operations when the play stops or pauses.
 */
public class CloudFileManager implements WebSocketObserver {

    private static final String TAG = "CloudFileManager";
    /**
     * Shared socket layer; every message here goes to the TYPE_INSTANCE_WS_SERVER connection.
     */
    private final IWebSocket mWebSocket;
    /** Uploads waiting for the instance's answer, by the file's name there. */
    private final Map<String, UploadItem> mUploads = new ConcurrentHashMap<>();

    private static class UploadItem {
        final CloudFile file;
        final UpdateCallback callback;

        UploadItem(CloudFile file, UpdateCallback callback) {
            this.file = file;
            this.callback = callback;
        }
    }

    public CloudFileManager(IWebSocket webSocket) {
        mWebSocket = webSocket;
    }

    /**
     * Returns this manager for the caller to register; without it no answer reaches onMessage and
     * waiting callbacks never fire.
     */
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

    /**
     * Sends the phone's file (its folder and name) to the instance over the instance's ws server;
     * the callback hears the instance's answer.
     */
    public void upload(CloudFile file, UpdateCallback callback) {
        if (!mWebSocket.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            callback.onUpdateFail(DownloadTaskProxy.ERROR_CODE_ILLEGAL_SERVICE_STATA, "wsServer is not connect");
            return;
        }
        File local = new File(file.getPath(), file.getName());
        byte[] data = new byte[(int) local.length()];
        try (FileInputStream in = new FileInputStream(local)) {
            int read = 0;
            // read may return fewer bytes than asked, so it loops until the array is full; a
            // 10000-byte file read as 4096, 4096 and 1808 ends with read at 10000.
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                // A negative count means the file ended before its earlier length was reached, so
                // the upload fails as an IO error.
                if (count < 0) {
                    throw new IOException("file ended early");
                }
                read += count;
            }
        } catch (IOException e) {
            callback.onUpdateFail(DownloadTaskProxy.ERROR_CODE_IO, String.valueOf(e.getMessage()));
            return;
        }
        // Stored before sending so an answer cannot arrive ahead of its entry; a second upload
        // with the same name replaces the waiting one, and only the later callback hears the
        // answer.
        mUploads.put(local.getName(), new UploadItem(file, callback));
        JSONObject message = new JSONObject(true);
        message.put("type", "upload");
        message.put("name", local.getName());
        message.put("size", data.length);
        message.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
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
            // Only "upload" answers consult the map; remove makes each callback fire at most once,
            // with code 0 as success and any other code failing with the answer's message.
            UploadItem item = json != null && "upload".equals(json.getString("type")) ? mUploads.remove(String.valueOf(json.getString("name"))) : null;
            if (item != null && json.getIntValue("code") == 0) {
                item.callback.onUpdated(Collections.singletonList(item.file));
            } else if (item != null) {
                item.callback.onUpdateFail(DownloadTaskProxy.ERROR_CODE_OTHER, json.getString("message"));
            }
        } catch (Exception e) {
            // Text that is not JSON lands here and is only logged, leaving any waiting upload in
            // the map.
            LogUtils.d(TAG, "not a file message");
        }
    }
}
