package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.AccountCredentialResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reuses PaymentRequest2's endpoint but sends only the fixed "tenpay" method with the order id and
 * token, ignoring the device and user ids. The answer is the QQ wallet's pay page and the pattern
 * of the address that leaves it for the QQ app.
 */
public class TenpayPaymentRequest extends PaymentRequest2 {
    public TenpayPaymentRequest(String appId, String deviceId, String userId, String orderNo) {
        super(appId, deviceId, userId, orderNo);
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("pay_method", "tenpay"));
        params.add(new SimpleNameValuePair("id", orderId));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        JSONObject order = getJSONObject(root, "order");
        return new AccountCredentialResponse(optString(order, "pay_url"), optString(order, "pay_url_pattern"));
    }
}
