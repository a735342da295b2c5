/*
 * Builds the login call for the battle_net auth path, sending the device ID and SSO token as form
 * pairs after any binding-account pairs that BindableRequest adds.
 */
package com.netease.mpay.server.request;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class BattleNetAuthRequest extends BindableRequest {

    String deviceId;
    String ssoToken;

    public BattleNetAuthRequest(String deviceId, String ssoToken) {
        super("/api/users/login/battle_net/auth", ssoToken);
        this.deviceId = deviceId;
        this.ssoToken = ssoToken;
    }

    @Override
    void addParams(ArrayList<Endpoint> params) {
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("sso_token", ssoToken));
    }
}
