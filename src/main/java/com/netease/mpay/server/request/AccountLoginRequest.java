package com.netease.mpay.server.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

/**
 * Logs a stored account in again on this device with the token its last login left; a mobile
 * account says so, and extra params (a URS account's own record) go along as JSON.
 */
public class AccountLoginRequest extends AccountRequest {
    String userId;
    String deviceId;
    String token;
    String extra;
    boolean mobile;
    JSONObject extraParams;

    public AccountLoginRequest(String appId, String userId, String deviceId, String token, String key, String extra, boolean mobile) {
        super("/games/" + appId + "/devices/" + deviceId + "/users/" + userId + "/login", null);
        this.userId = userId;
        this.deviceId = deviceId;
        this.token = token;
        this.extra = extra;
        this.mobile = mobile;
    }

    public void putExtraParams(JSONObject params) {
        this.extraParams = params;
    }

    @Override
    void addParams(ArrayList<Endpoint> params) {
        params.add(new SimpleNameValuePair("token", token));
        params.add(new SimpleNameValuePair("opt_fields", getOptFields()));
        if (!TextUtils.isEmpty(extra)) {
            params.add(new SimpleNameValuePair("extra", extra));
        }
        if (mobile) {
            params.add(new SimpleNameValuePair("is_mobile", "1"));
        }
        if (extraParams != null) {
            params.add(new SimpleNameValuePair("params", extraParams.toString()));
        }
    }
}
