/*
 * Sends the device id, user id, token and a sign type to the contract priority path. Only
 * buildParams is overridden, so the Void-typed reply is handled by what BaseRequest does.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class ContractPriorityRequest extends BaseRequest<Void> {

    String deviceId;
    String userId;
    String token;
    int signType;

    public ContractPriorityRequest(String deviceId, String userId, String token, int signType) {
        super(1, "/api/contract/priority");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.signType = signType;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        // The int sign type goes out as its decimal text, so 3 is sent as "3".
        params.add(new SimpleNameValuePair("sign_type", String.valueOf(signType)));
        return params;
    }
}
