/*
 * Requests a sign-pay payment for an order. The app id and order number form the path, the order
 * id and token are sent as id and token, and the reply body is not used.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class SignPayRequest extends BaseRequest {

    String orderId;
    String token;

    /**
     * orderNo is used only in the path and is not stored; orderId is what goes out as the id
     * parameter.
     */
    public SignPayRequest(String appId, String orderId, String token, String orderNo) {
        super(1,
                "/games/" + appId + "/orders/" + orderNo + "/payments/signpay");
        this.orderId = orderId;
        this.token = token;
    }

    /**
     * Returns null whatever the reply holds, so parseResponse always yields null.
     */
    protected Void parseVoid(Context context, JSONObject json) {
        return null;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<>();
        params.add(new SimpleNameValuePair("id", orderId));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject json) {
        return parseVoid(context, json);
    }
}
