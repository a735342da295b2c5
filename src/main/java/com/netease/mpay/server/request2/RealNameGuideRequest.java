/*
 * Sends a user id and auth token to the real-name guide path as id and token. The constructor's
 * token argument is stored as authToken, and the list is built directly, without device_id or
 * opt_fields.
 */
package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

/**
 * 实名引导请求.
 */
public class RealNameGuideRequest extends ApiRequest {

    String userId;
    String authToken;

    public RealNameGuideRequest(String userId, String token) {
        super("/api/users/realname/guide");
        this.userId = userId;
        this.authToken = token;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();

        params.add(new SimpleNameValuePair("id", userId));
        params.add(new SimpleNameValuePair("token", authToken));

        return params;
    }
}
