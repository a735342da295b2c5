/*
 * Sends a user request to a caller-supplied URL, ignoring the superclass path. Parameters start
 * with device_id and opt_fields, then add urs_udid and user_id only when non-empty. bind_user_id
 * and bind_token follow once setBindInfo has supplied a BindInfo, so setBindInfo must run before
 * buildParams for them to be sent.
 */
package com.netease.mpay.server.request2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class UrsUserRequest extends ApiRequest {

    String deviceId;
    String udid;
    String userId;
    String url;
    AccountRequest.BindInfo bindInfo;

    public UrsUserRequest(String url, String deviceId, String udid, String userId) {
        super("");
        this.url = url;
        this.deviceId = deviceId;
        this.udid = udid;
        this.userId = userId;
        bindInfo = null;
    }

    @Override
    public String getUrl(Activity activity, String checkSum){
        return url;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = optFieldParams(deviceId);
        // Empty strings are treated like null, and the field is left out.
        if(!TextUtils.isEmpty(udid))
            params.add(new SimpleNameValuePair("urs_udid", udid));
        if(!TextUtils.isEmpty(userId))
            params.add(new SimpleNameValuePair("user_id", userId));
        if (bindInfo != null) {
            params.add(new SimpleNameValuePair("bind_user_id", bindInfo.userId));
            params.add(new SimpleNameValuePair("bind_token", bindInfo.token));
        }
        return params;
    }

    /**
     * Passing null clears the bind info, which drops both bind fields from later parameter lists.
     */
    public void setBindInfo(AccountRequest.BindInfo info) {
        bindInfo = info;
    }
}
