/*
 * Sends an Alipay auth code along with the user's session to request real-name verification, and
 * maps the JSON reply into an AccountInfo. buildParams sends five form fields, and parseResponse
 * delegates to parseAlipayVerifyResponse, which reads six values from the reply.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.AccountInfo;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameVerifyByAlipayRequest extends BaseRequest {

    String deviceId;
    String userId;
    String token;
    String appId;
    String authCode;

    public RealnameVerifyByAlipayRequest(String did, String userId, String token, String appId, String authCode) {
        super(1, "/api/users/realname/verify_by_alipay");
        this.deviceId = did;
        this.userId = userId;
        this.token = token;
        this.appId = appId;
        this.authCode = authCode;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        return parseAlipayVerifyResponse(context, response);
    }

    protected AccountInfo parseAlipayVerifyResponse(Context ctx, JSONObject jresp) throws JSONException {
        AccountInfo resp = new AccountInfo();
        // Only need_aas is optional and defaults to false. The other five keys are read with
        // getString, so if any one of them is missing the parse throws JSONException and no
        // AccountInfo is returned.
        resp.bindToken = jresp.getString("realname_type");
        resp.bound = jresp.optBoolean("need_aas");
        resp.nickname = jresp.getString("mask_realname");
        resp.avatarUrl = jresp.getString("id_region");
        resp.mobile = jresp.getString("mask_id_num");
        resp.accountId = jresp.getString("verify_ticket");
        return resp;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context ctx) {
        ArrayList<Endpoint> params = new ArrayList<>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        params.add(new SimpleNameValuePair("app_id", appId));
        // All five fields are sent unconditionally, with no emptiness check on appId or authCode.
        params.add(new SimpleNameValuePair("auth_code", authCode));
        return params;
    }
}
