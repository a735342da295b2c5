package com.netease.mpay.plugin;

import org.json.JSONObject;

/**
 * The answer of the cloud-play host to a CloudGame call.
 */
public interface CloudCallBack {
    void onSuccess(JSONObject data);

    void onFailed(int code, String msg, JSONObject data);
}
