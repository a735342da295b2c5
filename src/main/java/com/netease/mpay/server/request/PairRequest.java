/*
 * Sends an SMS request for an e-mail account. The constructor keeps the four values and
 * buildParams turns them into form fields; nothing is parsed back.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

/**
 * Asks the server for a login SMS to the mobile linked to an e-mail account; the answer carries no
 * body to parse.
 */
public class PairRequest extends BaseRequest<Void> {
    String deviceId;
    String mobile;
    String email;
    String ursUdid;

    public PairRequest(String deviceId, String mobile, String email, String ursUdid) {
        super(POST, "/api/users/login/urs/get_sms");
        this.deviceId = deviceId;
        this.mobile = mobile;
        this.email = email;
        this.ursUdid = ursUdid;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("mobile", mobile));
        // The e-mail goes under the username key.
        params.add(new SimpleNameValuePair("username", email));
        // urs_udid is left out entirely when it is null or empty, rather than sent blank.
        if (!TextUtils.isEmpty(ursUdid)) {
            params.add(new SimpleNameValuePair("urs_udid", ursUdid));
        }
        return params;
    }
}
