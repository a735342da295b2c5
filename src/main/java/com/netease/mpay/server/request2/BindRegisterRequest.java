/*
 * Registration that also binds: it reuses RegisterRequest's device_id and opt_fields parameters
 * and appends bind_user_id and bind_token after them.
 */
package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class BindRegisterRequest extends RegisterRequest {

    String bindUserId;
    String bindToken;

    public BindRegisterRequest(String deviceId, String bindUserId, String bindToken) {
        super(deviceId);
        this.bindUserId = bindUserId;
        this.bindToken = bindToken;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        // Calling super first keeps the base fields ahead of the bind fields in the list.
        ArrayList<Endpoint> params = super.buildParams(context);
        params.add(new SimpleNameValuePair("bind_user_id", bindUserId));
        params.add(new SimpleNameValuePair("bind_token", bindToken));
        return params;
    }
}
