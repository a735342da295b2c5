/*
 * Pays one order with a chosen pay method and reads back the order's resulting status. Game id and
 * order id go into the URL path at construction and are not kept as fields, while device id, token
 * and pay method travel as parameters. parseResponse hands the reply to parseOrderStatus, which
 * builds a StatusResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStepPaymentRequest2 extends BaseRequest {
    String deviceId;
    String token;
    String payMethod;

    public OneStepPaymentRequest2(String gameId, String deviceId, String token, String oid, String payMethod) {
        // The ids are inserted verbatim; for example, game g1 and order 42 give
        // /api/payments/one_step_payment/games/g1/orders/42/pay.
        super(0, String.format("/api/payments/one_step_payment/games/%s/orders/%s/pay", gameId, oid));
        this.deviceId = deviceId;
        this.token = token;
        this.payMethod = payMethod;
    }

    protected StatusResponse parseOrderStatus(Context context, JSONObject response) throws JSONException {
        JSONObject order = optJSONObject(response, "order");
        // A reply without an order object is treated as malformed and raises JSONException instead
        // of returning a response.
        if (order == null) {
            throw new JSONException("");
        }

        StatusResponse r = new StatusResponse();
        r.code = getInt(order, "status");
        r.message = optString(order, "reason");
        // Only a need_repay of exactly 1 marks the result retryable; 0 or any other number leaves
        // it false.
        r.retryable = getInt(order, "need_repay") == 1;
        return r;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", this.deviceId));
        params.add(new SimpleNameValuePair("token", this.token));
        params.add(new SimpleNameValuePair("pay_method", this.payMethod));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        return parseOrderStatus(context, root);
    }
}
