/*
 * Requests a real-name ticket for a user and wraps the ticket string from the reply in a
 * MessageResponse. The request sends the device id, user id, token and a numeric purpose.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class RealnameTicketRequest extends BaseRequest {
    String deviceId;
    String userId;
    String token;
    int purpose;

    public RealnameTicketRequest(String deviceId, String userId, String token, int purpose) {
        super(1, "/api/user/realname/ticket");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.purpose = purpose;
    }

    protected MessageResponse parseTicket(Context context, JSONObject response) {
        // The ticket is read with optString, so this parse declares no JSONException.
        return new MessageResponse(optString(response, "ticket"));
    }


    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", this.deviceId));
        params.add(new SimpleNameValuePair("user_id", this.userId));
        params.add(new SimpleNameValuePair("token", this.token));
        // purpose is sent as its decimal string; for example, 3 becomes "3".
        params.add(new SimpleNameValuePair("purpose", String.valueOf(this.purpose)));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        return parseTicket(context, root);
    }
}
