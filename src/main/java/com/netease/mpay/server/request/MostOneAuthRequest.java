/*
 * Exchanges an auth code for a login through the bindable base, which also receives the code as
 * its second argument. The device id and the same code are sent as parameters.
 */
package com.netease.mpay.server.request;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class MostOneAuthRequest extends BindableRequest {
    String deviceId;
    String code;

    public MostOneAuthRequest(String deviceId, String code) {
        super("/api/users/login/mostone/auth", code);

        this.deviceId = deviceId;
        this.code = code;
    }

    @Override
    void addParams(ArrayList<Endpoint> params) {
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("code", code));
    }
}
