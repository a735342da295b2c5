/*
 * Requests a login SMS code for a mobile account. It sends the device ID, user ID and token, and
 * adds urs_udid only when one is given; the class is typed BaseRequest<Void> and overrides no
 * reply parsing.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class MobileSmsRequest extends BaseRequest<Void> {
    String deviceId;
    String userId;
    String token;
    String ursUdid;


    public MobileSmsRequest(String deviceId, String userId, String token, String ursUdid) {
        super(1, "/api/users/login/mobile/get_sms2");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.ursUdid = ursUdid;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        // A null or empty ID both skip this pair, so the request never carries an empty urs_udid.
        if (!TextUtils.isEmpty(ursUdid)) {
            params.add(new SimpleNameValuePair("urs_udid", ursUdid));
        }
        return params;
    }
}
