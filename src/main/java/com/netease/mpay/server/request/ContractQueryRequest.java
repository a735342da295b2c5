/*
 * Asks whether the user identified by device id, user id and token has a signed contract.
 * buildParams sends those three values as name-value pairs, and parseResponse passes the reply to
 * parseSignState, which reduces it to a BooleanResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.BooleanResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractQueryRequest extends BaseRequest {

    String deviceId;
    String userId;
    String token;

    public ContractQueryRequest(String deviceId, String userId, String token) {
        super(0, "/api/contract/query");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    protected BooleanResponse parseSignState(Context context, JSONObject json) throws JSONException {
        // Only an is_sign value of exactly 1 counts as signed, so 0, 2 or -1 all give false; the
        // field is read through the get helper.
        return new BooleanResponse(1 == getInt(json, "is_sign"));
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
    protected Object parseResponse(Context context, JSONObject json) throws JSONException {
        return parseSignState(context, json);
    }
}
