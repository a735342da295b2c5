package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.ProfileResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reads the security state of a mobile account: whether a password is set on it ("bound"); an
 * account without one is sent to set it before it goes on.
 */
public class ProfileRequest extends BaseRequest<ProfileResponse> {
    private final String deviceId;
    private final String mobile;
    private final String token;

    public ProfileRequest(String deviceId, String mobile, String token) {
        super(GET, "/api/users/login/mobile/security_state");
        this.deviceId = deviceId;
        this.mobile = mobile;
        this.token = token;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("mobile_num", mobile));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        ProfileResponse response = new ProfileResponse(false, false, false);
        response.bound = optBoolean(root, "password_set");
        return response;
    }
}
