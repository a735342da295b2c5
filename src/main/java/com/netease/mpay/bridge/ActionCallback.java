/*
 * Receives a request-action outcome: a JSON payload on success, or a code, message and payload on
 * failure.
 */
package com.netease.mpay.bridge;

import org.json.JSONObject;

public interface ActionCallback {
    void onSuccess(JSONObject data);
    void onFailed(int code,String msg,JSONObject data);
}
