/*
 * Starts an order payment with pay_method "huabei", sending the user id and token. It returns the
 * alipay_params string from the reply's "order" object, wrapped in a MessageResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mpay.server.request.pay.EcardVerifiable;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

public class HuabeiPaymentRequest extends BaseRequest implements EcardVerifiable {

    String userId;
    String token;

    public HuabeiPaymentRequest(String gameId, String userId, String token, String orderId) {
        super(0, "/games/" + gameId + "/orders/"
                + orderId + "/payments");
        this.userId = userId;
        this.token = token;
    }

    protected MessageResponse parseAlipayParams(
            Context context, JSONObject json) throws JSONException {
        // The parameter string is read from the nested "order" object rather than the top level of
        // the reply, and is returned unparsed.
        JSONObject order = getJSONObject(json, "order");
        return new MessageResponse(getString(order, "alipay_params"));
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<>();
        // The path names no payment method, unlike the epay requests, so this form field is what
        // selects it.
        params.add(new SimpleNameValuePair("pay_method", "huabei"));
        params.add(new SimpleNameValuePair("id", userId));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject json) throws JSONException {
        return parseAlipayParams(context, json);
    }
}
