package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.BooleanResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Asks before an e-card payment whether the user's e-card balance falls short of the order; when
 * it does the user goes to the e-card screen instead of being charged at once. The game and order
 * ids are only used in the URL.
 */
public class AccountExistsRequest extends BaseRequest<BooleanResponse> {
    private final String id;
    private final String token;

    public AccountExistsRequest(String gameId, String id, String token, String orderId) {
        super(GET, "/games/" + gameId + "/orders/" + orderId + "/user_ecard_balance");
        this.id = id;
        this.token = token;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("id", id));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        return new BooleanResponse(optBoolean(root, "ecard_insufficient"));
    }
}
