package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

/**
 * Reuses PaymentRequest's endpoint but sends only the fixed "tenpay" method with the order id and
 * token, ignoring the device and user ids.
 */
public class TenpayPaymentRequest extends PaymentRequest {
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
}
