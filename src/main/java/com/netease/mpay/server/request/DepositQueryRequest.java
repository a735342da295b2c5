/*
 * Polls a deposit order with a GET to its json path, sending only the token, and maps the order
 * object into a StatusResponse. The mapping is: status to code, reason to message, balance to
 * subCode and need_repay to retryable.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the status of a top-up (deposit) order; a paid top-up carries the user's balance,
 * which the result page shows (subCode).
 */
public class DepositQueryRequest extends BaseRequest<StatusResponse> {
    private final String token;

    public DepositQueryRequest(String gameId, String orderId, String token) {
        // 0 is the same value as BaseRequest.GET.
        super(0, String.format("/games/%s/deposit/orders/%s.json", gameId, orderId));
        this.token = token;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        StatusResponse r = new StatusResponse();
        JSONObject order = getJSONObject(root, "order");
        r.code = getInt(order, "status");
        r.message = optString(order, "reason");
        // subCode is null when the order has no balance key, so a missing balance differs from 0;
        // a present but non-numeric balance gives 0.
        r.subCode = order.has("balance") ? optInt(order, "balance") : null;
        // Only need_repay equal to 1 makes the order retryable; a missing value or any other
        // number means false.
        r.retryable = optInt(order, "need_repay") == 1;
        return r;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }
}
