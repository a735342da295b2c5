package com.netease.mpay.server.request;

import android.text.TextUtils;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

/**
 * Logs a stored account in again with its token and the SMS code the server sent to its mobile;
 * after an SMS the user sent up himself the ticket goes instead of the code.
 */
public class TokenLoginRequest extends AccountRequest {
    String deviceId;
    String userId;
    String token;
    String smsCode;
    String ticket;
    String ursUdid;
    boolean forceSms;

    public TokenLoginRequest(String deviceId, String userId, String token, String smsCode, String ticket, String ursUdid, boolean forceSms) {
        super("/api/users/login/mobile/verify_sms2", null);
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.smsCode = smsCode;
        this.ticket = ticket;
        this.ursUdid = ursUdid;
        this.forceSms = forceSms;
    }

    @Override
    void addParams(ArrayList<Endpoint> params) {
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        if (!TextUtils.isEmpty(smsCode)) {
            params.add(new SimpleNameValuePair("sms_code", smsCode));
        }
        if (!TextUtils.isEmpty(ticket)) {
            params.add(new SimpleNameValuePair("ticket", ticket));
        }
        if (!TextUtils.isEmpty(ursUdid)) {
            params.add(new SimpleNameValuePair("urs_udid", ursUdid));
        }
        params.add(new SimpleNameValuePair("force_sms", forceSms ? "1" : "0"));
    }
}
