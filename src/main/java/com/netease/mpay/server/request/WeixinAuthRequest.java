/*
 * Builds the Weixin code login call, sending device_id and the authorization code as code, after
 * any bind pairs that BindableRequest adds.
 */
package com.netease.mpay.server.request;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class WeixinAuthRequest extends BindableRequest {

    String deviceId;
    String authCode;

    public WeixinAuthRequest(String deviceId, String authCode) {
        // The auth code is also the second BindableRequest constructor argument, which that class
        // names deviceCode.
        super("/api/users/login/weixin/auth", authCode);
        this.deviceId = deviceId;
        this.authCode = authCode;
    }

    @Override
    void addParams(ArrayList<Endpoint> params) {
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("code", authCode));
    }
}
