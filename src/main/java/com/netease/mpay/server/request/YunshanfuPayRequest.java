/*
 * Starts a Yunshanfu payment for one order of a game. The game and order IDs form the path, the
 * user's id and token are the only parameters, and parseResponse passes the reply to parsePayData.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.request.pay.EcardVerifiable;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class YunshanfuPayRequest extends BaseRequest implements EcardVerifiable {
    String userId;
    String token;

    public YunshanfuPayRequest(String gameId, String userId, String token, String orderId) {
        super(1, "/games/" + gameId + "/orders/" + orderId + "/payments/yunshanfu");
        this.userId = userId;
        this.token = token;
    }

    protected MessageResponse parsePayData(Context context, JSONObject data) throws JSONException {
        // pay_data sits inside a nested order object, so that object is read first and pay_data is
        // then taken from it with optString. The resulting string is handed back wrapped in a
        // MessageResponse.
        JSONObject order = getJSONObject(data, "order");
        return new MessageResponse(optString(order, "pay_data"));
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("id", userId));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject data) throws JSONException {
        return parsePayData(context, data);
    }
}
