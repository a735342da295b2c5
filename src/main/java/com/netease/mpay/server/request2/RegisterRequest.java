/*
 * Register call on "/register2" whose parameters are just device_id and opt_fields from
 * optFieldParams. BindRegisterRequest extends this same list.
 */
package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.Endpoint;

import java.util.ArrayList;

public class RegisterRequest extends ApiRequest {

    String deviceId;

    public RegisterRequest(String deviceId) {
        super("/register2");
        this.deviceId = deviceId;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        return optFieldParams(deviceId);
    }
}
