/*
 * Verifies an e-card against an order. The game and order ids are baked into the path at
 * construction, so gameId "g1" and orderId "o9" give
 * "/games/g1/orders/o9/payments/ecard/verify.html". The card id and verify token go out as the id
 * and token parameters.
 */
package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.server.request.pay.EcardVerifiable;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class EcardVerifyRequest extends ApiRequest implements EcardVerifiable {

    String ecardId;
    String verifyToken;

    public EcardVerifyRequest(String gameId, String ecardId, String verifyToken, String orderId) {
        super("/games/" + gameId + "/orders/" + orderId + "/payments/ecard/verify.html");
        this.ecardId = ecardId;
        this.verifyToken = verifyToken;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("id", ecardId));
        params.add(new SimpleNameValuePair("token", verifyToken));
        return params;
    }
}
