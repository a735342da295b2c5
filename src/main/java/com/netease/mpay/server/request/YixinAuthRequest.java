/*
 * Builds the Yixin code login call, sending device_id and the authorization code as code, after
 * any bind pairs added by BindableRequest.
 */
package com.netease.mpay.server.request;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class YixinAuthRequest extends BindableRequest {

    String deviceId;
    String authCode;

    public YixinAuthRequest(String deviceId, String authCode) {
        // The auth code is also the second BindableRequest constructor argument.
        super("/api/users/login/yixin/auth", authCode);
        this.deviceId = deviceId;
        this.authCode = authCode;
    }

    @Override
    void addParams(ArrayList<Endpoint> params) {
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("code", authCode));
    }
}
