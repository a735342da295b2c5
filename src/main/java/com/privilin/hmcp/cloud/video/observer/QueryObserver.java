/*
 * Turns WebSocket messages that carry a download file list into CloudFile objects and hands them
 * to an InnerDownloadCallback through onQuerySuccess. onMessage filters messages by substring,
 * parses the "data" array and maps each entry's fields, and release detaches the callback.
 */
package com.privilin.hmcp.cloud.video.observer;

import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.listeners.InnerDownloadCallback;
import com.privilin.hmcp.listeners.WebSocketObserver;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询Observer
 */
public class QueryObserver implements WebSocketObserver {
    private static final String TAG = QueryObserver.class.getSimpleName();

    private InnerDownloadCallback mCallback;

    public QueryObserver(InnerDownloadCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Connection state changes are ignored; only message text matters here.
     */
    @Override
    public void onObserver(WebSocketManager.WebSocketType type, int state) {

    }

    @Override
    public void onMessage(WebSocketManager.WebSocketType type, String msg) {
        // The match is on raw text, so any message holding both substrings is parsed, whatever its
        // structure.
        if (msg.contains("download_file") && msg.contains("download_file_list")) {
            LogUtils.e(TAG,"download-file: receive download_file message: " + msg);
            ArrayList<CloudFile> files = new ArrayList<>();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(msg);
                // optString returns a nested array as its JSON text, so "data" may be an embedded
                // array or a string holding one; absent gives "".
                String content = jsonObject.optString("data", "");
                // A data value that is exactly "null", in any case, is treated as an empty
                // list.
                if (!TextUtils.isEmpty(content) && !"null".equalsIgnoreCase(content.trim())) {
                    JSONArray jsonArray = new JSONArray(content);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is turned into text and reparsed, so an element that is not
                        // an object throws and ends the loop.
                        String dataStr = jsonArray.get(i).toString();
                        JSONObject du = new JSONObject(dataStr);
                        CloudFile file = new CloudFile();
                        file.setName(du.optString("name", ""));
                        file.setVideoDuration(du.optDouble("duration", 0));
                        file.setSize(du.optLong("size", 0L));
                        file.setCloudPath(du.optString("path", ""));
                        file.setFileType(du.optString("type", ""));
                        files.add(file);
                    }
                }
            } catch (JSONException e) {
                // Files added before the failure stay in the list.
                LogUtils.e(TAG, Log.getStackTraceString(e));
            }

            // The callback gets every matching message, even after a parse error, so the list may
            // be empty or partial.
            if (this.mCallback != null) {
                this.mCallback.onQuerySuccess(files);
            }
        }

    }

    public void release() {
        // After this, matching messages are still parsed but nothing is delivered.
        this.mCallback = null;
    }
}
