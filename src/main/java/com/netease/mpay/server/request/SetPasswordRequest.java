/*
 * Sets a password for a mobile login account. It sends the device id, the token and the password,
 * plus urs_udid when one is supplied.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class SetPasswordRequest extends BaseRequest<Void> {

    String deviceId;
    String token;
    String password;
    String ursUdid;

    public SetPasswordRequest(String deviceId, String token, String password, String ursUdid) {
        super(1, "/api/users/login/mobile/set_pwd");
        this.deviceId = deviceId;
        this.token = token;
        this.password = password;
        this.ursUdid = ursUdid;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("token", token));
        params.add(new SimpleNameValuePair("password", password));
        // Both null and empty ursUdid are skipped, so the parameter is left out rather than sent
        // blank. The other three fields are added even when null.
        if (!TextUtils.isEmpty(ursUdid)) {
            params.add(new SimpleNameValuePair("urs_udid", ursUdid));
        }
        return params;
    }

}
