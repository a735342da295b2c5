/*
 * Parses the match response into check and valid flags, an adult flag, a message, an error code
 * and the first button's text. Each field is set only when its key exists. Otherwise the booleans
 * stay false, the strings stay null and errCode stays Integer.MIN_VALUE.
 */
package com.netease.glfacedetect.bean;

import android.text.TextUtils;

import com.netease.glfacedetect.http.result.JsonOrgUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerVerifyResult {

    public boolean check;
    public boolean valid;
    public String msg;

    public boolean adult;

    public String actionContent;

    /**
     * Integer.MIN_VALUE remains when the response has no errCode key, which keeps that case apart
     * from a sent 0.
     */
    public int errCode = Integer.MIN_VALUE;

    /**
     * 创建数据
     *
     * @param value JSON格式的结构化数据
     * @return 比较结果
     */
    public static ServerVerifyResult build(String value) {
        ServerVerifyResult result = new ServerVerifyResult();
        if (TextUtils.isEmpty(value)) {
            return result;
        }
        JSONObject jsonObject = JsonOrgUtils.createJsonObject(value);
        if (null == jsonObject) {
            return result;
        }
        if (jsonObject.has("check")) {
            result.check = JsonOrgUtils.getBoolean(jsonObject, "check");
        }
        if (jsonObject.has("valid")) {
            result.valid = JsonOrgUtils.getBoolean(jsonObject, "valid");
        }
        if (jsonObject.has("msg")) {
            result.msg = JsonOrgUtils.getString(jsonObject, "msg");
        }
        if (jsonObject.has("adult")) {
            result.adult = JsonOrgUtils.getBoolean(jsonObject, "adult");
        }
        if (jsonObject.has("errCode")) {
            result.errCode = JsonOrgUtils.getInt(jsonObject, "errCode");
        }
        // Only the first button is read; further buttons are ignored, and a first button without
        // text leaves actionContent null.
        if (jsonObject.has("buttons")) {
            JSONArray buttons = JsonOrgUtils.getJsonArray(jsonObject, "buttons");
            if (null != buttons && buttons.length() > 0) {
                JSONObject button = JsonOrgUtils.getJsonObject(buttons, 0);
                if (null != button && button.has("text")) {
                    result.actionContent = JsonOrgUtils.getString(button, "text");
                }
            }
        }
        return result;
    }

    /**
     * 获取错误信息
     *
     * @return 没有类似null的情况，直接为“”，这样UI直接设置显示即可
     */
    public String getMsg() {
        // A null msg becomes an empty string, so the result can be shown without a null check.
        return msg == null ? "" : msg;
    }
}
