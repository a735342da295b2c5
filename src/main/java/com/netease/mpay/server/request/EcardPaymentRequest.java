/*
 * Submits an e-card payment for one order of a game. The path is built from the game id and order
 * id, and the id and token go as parameters. parseResponse delegates to parseEcardOrder, which
 * reads the nested "order" object into a StatusResponse, mapping "status" to code and "reason" to
 * message.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.request.pay.EcardVerifiable;
import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EcardPaymentRequest extends BaseRequest implements EcardVerifiable {
    String token;
    String id;

    public EcardPaymentRequest(String gameId, String id, String token, String orderId) {
        // The ids are joined directly into the path, so game "g1" and order "o9" give
        // "/games/g1/orders/o9/payments/ecard".
        super(0, "/games/" + gameId
                + "/orders/" + orderId + "/payments/ecard");
        this.id = id;
        this.token = token;
    }

    protected StatusResponse parseEcardOrder(Context context, JSONObject json) throws JSONException {
    	JSONObject orderObject = getJSONObject(json, "order");
    	// A response without an "order" object is treated as malformed and raised as a
    	// JSONException with an empty message.
    	if (orderObject == null) {
    		throw new JSONException("");
    	}
    	StatusResponse statusResponse = new StatusResponse();
    	statusResponse.code = getInt(orderObject, "status");
    	statusResponse.message = getString(orderObject, "reason");
        return statusResponse;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("id", id));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject object) throws JSONException {
        return parseEcardOrder(context, object);
    }
}
