/*
 * Collects the e-mail login fields into the list given to addParams: device id, e-mail and mobile,
 * then the optional code, ticket and URS device id.
 */
package com.netease.mpay.server.request;

import android.text.TextUtils;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

/**
 * Logs an e-mail account in by the SMS code sent to its linked mobile (or the ticket of an SMS the
 * user sent up himself).
 */
public class UrsSmsLoginRequest extends BindableRequest {
    private final String deviceId;
    private final String email;
    private final String mobile;
    private final String smsCode;
    private final String ticket;
    private final String ursUdid;

    public UrsSmsLoginRequest(String deviceId, String email, String mobile, String smsCode, String ticket, String ursUdid) {
        super(POST, "/api/users/login/urs/login_by_sms");
        this.deviceId = deviceId;
        this.email = email;
        this.mobile = mobile;
        this.smsCode = smsCode;
        this.ticket = ticket;
        this.ursUdid = ursUdid;
    }

    /**
     * Parameters are appended in a fixed order to the list passed in, and nothing here clears or
     * replaces what it already holds.
     */
    @Override
    void addParams(ArrayList<Endpoint> params) {
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("username", email));
        params.add(new SimpleNameValuePair("mobile", mobile));
        // smsCode and ticket are checked separately, so both, one or neither may go out; the code
        // does not enforce exactly one.
        if (!TextUtils.isEmpty(smsCode)) {
            params.add(new SimpleNameValuePair("sms_code", smsCode));
        }
        if (!TextUtils.isEmpty(ticket)) {
            params.add(new SimpleNameValuePair("ticket", ticket));
        }
        if (!TextUtils.isEmpty(ursUdid)) {
            params.add(new SimpleNameValuePair("urs_udid", ursUdid));
        }
    }
}
