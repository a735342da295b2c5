package com.netease.epay.sdk.base.hybrid.common;

import org.json.JSONObject;

/**
 * A page's call as its handler reads it: a result code ("000000" success) and message when the
 * call reports one.
 */
public class BaseMsg {
    public String code;
    public String message;

    public BaseMsg() {
    }

    public BaseMsg(JSONObject json) {
        if (json != null) {
            code = json.optString("code", null);
            message = json.optString("message", json.optString("msg", null));
        }
    }

    public boolean isSuccess() {
        return "000000".equals(code);
    }
}
