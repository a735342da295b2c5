package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

/**
 * Pays an order with a mobile (phone-credit) card: the card's face value, number and password go
 * to the order's mobilecard payment. The answer has no body the caller reads.
 */
public class FeedbackSubmitRequest extends BaseRequest<Object> {
    private final String deviceId;
    private final String uid;
    private final int amount;
    private final String cardNumber;
    private final String cardPassword;

    public FeedbackSubmitRequest(String gameId, String deviceId, String uid, String orderId, int amount, String cardNumber, String cardPassword) {
        super(POST, "/games/" + gameId + "/orders/" + orderId + "/payments/mobilecard");
        this.deviceId = deviceId;
        this.uid = uid;
        this.amount = amount;
        this.cardNumber = cardNumber;
        this.cardPassword = cardPassword;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("id", uid));
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("amount", String.valueOf(amount)));
        params.add(new SimpleNameValuePair("card_no", cardNumber));
        params.add(new SimpleNameValuePair("card_password", cardPassword));
        return params;
    }
}
