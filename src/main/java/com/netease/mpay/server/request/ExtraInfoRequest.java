/*
 * POSTs an e-card's number and password to the ecard payment path of a deposit order, along with
 * the user's id, the device id and a refer value. The returned order becomes a ResultResponse.
 * success is derived from the order's status alone, and code carries the balance rather than an
 * error code.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.ResultResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tops up the user's e-card balance with an e-card (number and password) for a deposit order.
 * The answer's order says whether it is paid (status 4), the new balance and the reason text.
 */
public class ExtraInfoRequest extends BaseRequest {
    private final String deviceId;
    private final String uid;
    private final String cardNumber;
    private final String cardPassword;
    private final int refer;

    public ExtraInfoRequest(String gameId, String deviceId, String uid, String cardNumber, String cardPassword, int refer, String orderId) {
        super(POST, "/games/" + gameId + "/deposit/orders/" + orderId + "/payments/ecard");
        this.deviceId = deviceId;
        this.uid = uid;
        this.cardNumber = cardNumber;
        this.cardPassword = cardPassword;
        this.refer = refer;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        JSONObject order = getJSONObject(root, "order");
        ResultResponse response = new ResultResponse();
        // Any status other than 4 counts as failure; a missing order or status throws
        // JSONException instead.
        response.success = getInt(order, "status") == 4;
        // The balance defaults to -1 when absent, so an order of just {"status":4} gives success
        // true and code -1.
        response.code = optInt(order, "balance", -1);
        response.message = optString(order, "reason");
        return response;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("id", uid));
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("card_no", cardNumber));
        params.add(new SimpleNameValuePair("card_password", cardPassword));
        // refer goes out as decimal text, so 2 becomes "2".
        params.add(new SimpleNameValuePair("refer", String.valueOf(refer)));
        return params;
    }
}
