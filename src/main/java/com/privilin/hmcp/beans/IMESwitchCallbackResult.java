/*
 * Holds the outcome of an input-method switch and renders it as JSON for a callback or for
 * analytics.
 */
package com.privilin.hmcp.beans;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IMESwitchCallbackResult {

    public String ime;
    public int result;
    public String code;
    public String message;
    public String reportMessage;

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // In org.json, put with a null value removes the key, so a null code or message is
            // left out.
            object.put("code", code);
            object.put("message", message);
        } catch (JSONException e) {}

        return object.toString();
    }

    public String toCountlyString() {
        JSONObject object = new JSONObject();
        try {
            object.put("result", result);
            object.put("ime", ime);
            // Empty values are skipped. Note that message is written under the key
            // "reportMessage".
            if (!TextUtils.isEmpty(code)) {
                object.put("code", code);
            }

            if (!TextUtils.isEmpty(message)) {
                object.put("reportMessage", message);
            }
        } catch (JSONException e) {}

        return object.toString();
    }
}
