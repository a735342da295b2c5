/*
 * Queries an order's state and reads its status, reason, paid amount and repay flag into a
 * StatusResponse. Two order ids are involved: payOrderId builds the .json path, while mpayOrderId
 * is sent as the id parameter together with the token.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderQueryRequest extends BaseRequest {

    String orderId;
    String token;

    public OrderQueryRequest(String gameId, String mpayOrderId, String token, String payOrderId) {
        // For example, game g1 and pay order p9 give /games/g1/orders/p9.json; neither gameId nor
        // payOrderId is stored afterwards.
        super(0, String.format("/games/%s/orders/%s.json", gameId, payOrderId));
        this.orderId = mpayOrderId;
        this.token = token;
    }

    protected StatusResponse parseOrder(Context context, JSONObject response) throws JSONException {
        StatusResponse r = new StatusResponse();
        // Here the order object is read with getJSONObject and is not null-checked as it is in the
        // one-step payment request.
        JSONObject order = getJSONObject(response, "order");
        r.code = getInt(order, "status");
        r.message = optString(order, "reason");
        // pay_amount is kept as a string in detail and is not parsed as a number.
        r.detail = optString(order, "pay_amount");
        // retryable is true only when need_repay is exactly 1.
        r.retryable = getInt(order, "need_repay") == 1;
        return r;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("id", this.orderId));
        params.add(new SimpleNameValuePair("token", this.token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        return parseOrder(context, root);
    }
}
