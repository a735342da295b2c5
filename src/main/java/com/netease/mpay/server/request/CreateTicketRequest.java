/*
 * Asks the server to create a ticket for a logged-in user. buildParams sends the device ID, user
 * ID and token, plus a ticket type when one is given. parseResponse hands the reply to
 * parseTicket, which wraps the reply's ticket string in a MessageResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class CreateTicketRequest extends BaseRequest {

    String deviceId;
    String userId;
    String token;
    String ticketType;

    public CreateTicketRequest(String deviceId, String userId, String token) {
        // The ticket type is null here, so buildParams leaves ticket_type out of the request.
        this(deviceId, userId, token, null);
    }

    public CreateTicketRequest(String deviceId, String userId, String token, String ticketType) {
        super(1, "/api/users/create_ticket");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.ticketType = ticketType;
    }

    protected MessageResponse parseTicket(Context context, JSONObject data) {
        return new MessageResponse(optString(data, "ticket"));
    }

    @Override
    protected Object parseResponse(Context context, JSONObject data) {
        return parseTicket(context, data);
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        // TextUtils.isEmpty is true for both null and an empty string, so either one leaves the
        // ticket_type pair out.
        if(!TextUtils.isEmpty(ticketType)) {
            params.add(new SimpleNameValuePair("ticket_type", ticketType));
        }
        return params;
    }
}
