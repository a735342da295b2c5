/*
 * Carries an external SDK control request as a method name plus its JSON payload, built either
 * directly or by parsing a JSON string whose SdkConstants.FUNC key names the method.
 */
package com.netease.ccrlsdk.utils.sdkbridge;

import com.netease.cc.common.log.CLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外部控制SDK参数封装
 */

public class SdkControllEvent implements Serializable {

    public static final String TAG = "SdkControllEvent";

    public String methodName;

    public JSONObject jsonObject;

    public SdkControllEvent() {
    }


    /**
     * Builds and returns a new event, leaving this one unchanged; if parsing fails, the warning is
     * logged and that new event still comes back with both fields null.
     */
    public SdkControllEvent fromJson(String json) {
        SdkControllEvent sdkControllEvent = null;
        try {
            sdkControllEvent = new SdkControllEvent();
            JSONObject jsonObject = new JSONObject(json);
            // optString gives an empty string when the key is absent.
            sdkControllEvent.methodName = jsonObject.optString(SdkConstants.FUNC);
            // Keeps the whole parsed object, including the function key itself.
            sdkControllEvent.jsonObject = jsonObject;
        } catch (JSONException e) {
            CLog.w(TAG, "fromJson error", e);
        }
        return sdkControllEvent;
    }

    public SdkControllEvent(String methodName, JSONObject jsonObject) {
        this.methodName = methodName;
        this.jsonObject = jsonObject;
    }
}
