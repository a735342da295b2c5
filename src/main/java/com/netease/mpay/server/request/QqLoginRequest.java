/*
 * Builds a QQ login on top of BindableRequest. It passes the path and the external user id to the
 * parent and adds the device id and QQ credentials as parameters.
 */
package com.netease.mpay.server.request;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class QqLoginRequest extends BindableRequest {

    String deviceId;
    String extUserId;
    String extAccessToken;

    public QqLoginRequest(String deviceId, String extUserId, String extAccessToken) {
        super("/api/users/login/qq", extUserId);
        this.deviceId = deviceId;
        this.extUserId = extUserId;
        this.extAccessToken = extAccessToken;
    }

    @Override
    void addParams(ArrayList<Endpoint> params) {
        params.add(new SimpleNameValuePair("device_id", this.deviceId));
        params.add(new SimpleNameValuePair("ext_user_id", this.extUserId));
        params.add(new SimpleNameValuePair("ext_access_token", this.extAccessToken));
    }
}
