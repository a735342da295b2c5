package com.netease.mpay.server.request;

import android.text.TextUtils;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

/**
 * Logs a mobile number in with the ticket the server gave when it checked the number (by SMS code
 * or one-tap); relationId names one of the number's related accounts instead, when one is chosen.
 */
public class SessionRequest extends BindableRequest {
    private final String deviceId;
    private final String mobile;
    private final String ticket;
    private final String relationId;
    private final String ursUdid;

    public SessionRequest(String deviceId, String channel, String mobile, String ticket, String relationId, String ursUdid) {
        super(POST, "/api/users/login/mobile/login_by_ticket");
        this.deviceId = deviceId;
        this.mobile = mobile;
        this.ticket = ticket;
        this.relationId = relationId;
        this.ursUdid = ursUdid;
    }

    @Override
    void addParams(ArrayList<Endpoint> params) {
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("mobile", mobile));
        params.add(new SimpleNameValuePair("ticket", ticket));
        if (!TextUtils.isEmpty(relationId)) {
            params.add(new SimpleNameValuePair("relation_id", relationId));
        }
        if (!TextUtils.isEmpty(ursUdid)) {
            params.add(new SimpleNameValuePair("urs_udid", ursUdid));
        }
    }
}
