/*
 * Exchanges the device id, user id and token for a URS login ticket. buildParams sends the three
 * values, and parseResponse delegates to parseTicket, which wraps the reply's ticket field in a
 * MessageResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class UrsLoginTicketByTokenRequest extends BaseRequest {

    String deviceId;
    String userId;
    String token;


    public UrsLoginTicketByTokenRequest(String deviceId, String userId, String token) {
        super(1, "/api/users/get_urs_login_ticket_by_token");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    protected MessageResponse parseTicket(Context context, JSONObject data) {
        // ticket is read through the opt helper, and neither this method nor parseResponse
        // declares JSONException.
        return new MessageResponse(optString(data, "ticket"));
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject data) {
        return parseTicket(context, data);
    }
}
