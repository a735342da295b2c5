/*
 * Exchanges the device id, user id and token for a URS ticket aimed at the product given in
 * targetUrsPid. buildParams adds target_urs_pid to those three values, and parseResponse delegates
 * to parseTicket, which wraps the reply's ticket field in a MessageResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 通过 token 提取通行证 ticket 的请求接口
 */
public class UrsTicketByTokenRequest extends BaseRequest {

    String deviceId;
    String userId;
    String token;
    String targetUrsPid;


    public UrsTicketByTokenRequest(String deviceId, String userId, String token, String targetUrsPid) {
        super(1, "/api/users/get_urs_ticket_by_token");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.targetUrsPid = targetUrsPid;
    }

    protected MessageResponse parseTicket(Context context, JSONObject data) {
        // The ticket is read through the opt helper, and no JSONException is declared here or in
        // parseResponse. The reply is mapped the same way as in UrsLoginTicketByTokenRequest; only
        // the request differs, by the added target product.
        return new MessageResponse(optString(data, "ticket"));
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));// 当前已登录的通行证 UserID
        params.add(new SimpleNameValuePair("token", token));// 用户登录态 token
        params.add(new SimpleNameValuePair("target_urs_pid", targetUrsPid));// 目标通行证 product
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject data) {
        return parseTicket(context, data);
    }
}
