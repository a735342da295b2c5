/*
 * Fetches a user's e-card balance for one order of one game. The game and order IDs go into the
 * path, the remaining two constructor arguments are sent as id and token, and parseBalance copies
 * the reply's fields into a PayChannelResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.PayChannelResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class EcardBalanceRequest extends BaseRequest {

    String userId;
    String token;

    public EcardBalanceRequest(String gameId, String deviceId, String appId, String orderId) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/user_ecard_balance");
        // The deviceId argument is what goes out as the id pair, and appId is what goes out as the
        // token pair.
        this.userId = deviceId;
        this.token = appId;
    }

    protected PayChannelResponse parseBalance(Context context, JSONObject response) {
        PayChannelResponse balanceResponse = new PayChannelResponse();
        // Missing keys fall back: balance to -1, ecard_insufficient to false, and name and
        // description to the empty string. For a reply of {"balance":500}, channelId is 500,
        // selected is false and orderId is empty.
        balanceResponse.channelId = optInt(response, "balance", -1);
        balanceResponse.selected = optBoolean(response, "ecard_insufficient", false);
        balanceResponse.payUrl = optString(response, "deposite_url");
        balanceResponse.orderId = optString(response, "name", "");
        balanceResponse.orderToken = optString(response, "description", "");
        return balanceResponse;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseBalance(context, response);
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("id", userId));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }
}
