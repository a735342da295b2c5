/*
 * Builds the Apple login request for a fixed endpoint path; the constructors store the device and
 * Apple data, and buildParams turns them into name-value parameters, adding the bind account's
 * user id and token when bind info is given.
 */
package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class AppleLoginRequest extends ApiRequest {
    String deviceId;
    String appleUserId;
    byte[] identityToken;
    AccountRequest.BindInfo bindInfo;

    public AppleLoginRequest(String deviceId, String appleUserId, byte[] identityToken) {
        // Passes null bind info, so buildParams adds no bind parameters.
        this(deviceId, appleUserId, identityToken, null);
    }

    public AppleLoginRequest(String deviceId, String appleUserId, byte[] identityToken, AccountRequest.BindInfo bindInfo) {
        super("/api/users/login/apple/auth");
        this.deviceId = deviceId;
        this.appleUserId = appleUserId;
        this.identityToken = identityToken;
        this.bindInfo = bindInfo;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        // Starts with device_id and opt_fields.
        ArrayList<Endpoint> params = optFieldParams(deviceId);
        // The two bind fields are added together or not at all.
        if (bindInfo != null) {
            params.add(new SimpleNameValuePair("bind_user_id", bindInfo.userId));
            params.add(new SimpleNameValuePair("bind_token", bindInfo.token));
        }
        return params;
    }
}
