/*
 * Sends the device id and token to the mobile-binding path. It builds its list directly rather
 * than through optFieldParams, so no opt_fields entry is sent.
 */
package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

/**
 * 手机绑定请求.
 * 注意:这里无ticket参数.
 */
public class BindMobileRequest extends ApiRequest {

    String deviceId;
    String token;

    public BindMobileRequest(String deviceId, String token) {
        super("/api/users/binding/bind_mobile");
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();

        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("token", token));

        return params;
    }
}
