/*
 * Confirms a user's real-name state by sending the device id, user id and token to the confirm
 * path. The reply's optional "alert_message" is returned wrapped in a MessageResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class RealnameConfirmRequest extends BaseRequest {

    String deviceId;
    String userId;
    String token;

    public RealnameConfirmRequest(String deviceId, String userId, String token) {
        super(1, "/api/users/realname/confirm_realname");

        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseBody(context, response);
    }

    /**
     * optString is used, so a reply without a message still parses; unlike the other requests, no
     * JSONException is declared.
     */
    protected MessageResponse parseBody(Context context, JSONObject json) {
        return new MessageResponse(optString(json, "alert_message"));
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        // All three pairs are added unconditionally, in this order.
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }
}
