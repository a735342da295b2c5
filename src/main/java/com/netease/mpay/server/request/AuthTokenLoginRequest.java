package com.netease.mpay.server.request;

import android.text.TextUtils;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

/**
 * Logs a mobile account in with its password; the password goes as the MD5 digest the caller
 * made of it. The app channel travels with every request already.
 */
public class AuthTokenLoginRequest extends BindableRequest {
    private final String deviceId;
    private final String mobile;
    private final String passwordMd5;
    private final String ursUdid;

    public AuthTokenLoginRequest(String deviceId, String channel, String mobile, String passwordMd5, String ursUdid) {
        super(POST, "/api/users/login/mobile/password");
        this.deviceId = deviceId;
        this.mobile = mobile;
        this.passwordMd5 = passwordMd5;
        this.ursUdid = ursUdid;
    }

    @Override
    void addParams(ArrayList<Endpoint> params) {
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("mobile_num", mobile));
        params.add(new SimpleNameValuePair("password", passwordMd5));
        if (!TextUtils.isEmpty(ursUdid)) {
            params.add(new SimpleNameValuePair("urs_udid", ursUdid));
        }
    }
}
