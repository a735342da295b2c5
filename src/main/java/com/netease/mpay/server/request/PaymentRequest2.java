/*
 * Creates a payment for an order and reads a parameter string back from the response. The game and
 * order ids go into the path, and buildParams sends a fixed pay_method with the id and the token.
 * parseResponse delegates to parsePayment, which wraps order.alipay_params in a MessageResponse.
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

public class PaymentRequest2 extends BaseRequest implements EcardVerifiable {

    String orderId;

    String token;

    public PaymentRequest2(String gameId, String id, String token, String orderId) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments");
        // The id argument is stored here and later sent as the id parameter; the orderId argument
        // is used only in the path.
        this.orderId = id;
        this.token = token;
    }

    protected MessageResponse parsePayment(Context context, JSONObject root)
            throws JSONException {
        // Both lookups go through the base helpers getJSONObject and getString, so a missing order
        // object or field is handled as they decide.
        JSONObject order = getJSONObject(root, "order");
        return new MessageResponse(getString(order, "alipay_params"));
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("pay_method", "alipay"));
        params.add(new SimpleNameValuePair("id", orderId));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        return parsePayment(context, root);
    }

}
