/*
 * Polls the server for the state of a QR code and of an external payment order. It sends the game,
 * user and order ids, plus the status the client already knows when there is one. parseResponse
 * hands the reply to parseQueryResult, which reads both statuses into a QrScanResponse and falls
 * back to defaults when either nested object is absent instead of failing.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.QrScanResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExternalPayQueryRequest extends BaseRequest {
    String gameId;
    String uid;
    String orderId;
    String currStatus;

    public ExternalPayQueryRequest(String gameId, String uid, String orderId, String currStatus) {
        super(0, "/api/qrcode/query_external");
        this.gameId = gameId;
        this.uid = uid;
        this.orderId = orderId;
        this.currStatus = currStatus;
    }


    protected QrScanResponse parseQueryResult(Context context, JSONObject root) {
        QrScanResponse resp = new QrScanResponse();

        JSONObject qrcode = optJSONObject(root, "qrcode");
        // A missing qrcode object or a missing status key both yield a scan status of 0.
        resp.scanStatus = (qrcode != null ? optInt(qrcode, "status", 0) : 0);

        JSONObject order = optJSONObject(root, "order");
        // The order status defaults to 1, not 0, so a reply with no order object reads the same as
        // an order whose status is 1.
        resp.payStatusCode = (order != null
                ? optInt(order, "status", 1) : 1);
        return resp;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();

        params.add(new SimpleNameValuePair("game_id", this.gameId));
        params.add(new SimpleNameValuePair("uid", this.uid));
        params.add(new SimpleNameValuePair("order_id", this.orderId));
        // curr_status is left out when null or empty, so a first poll sends only the three ids.
        if (!TextUtils.isEmpty(this.currStatus)) {
            params.add(new SimpleNameValuePair("curr_status", this.currStatus));
        }

        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        return parseQueryResult(context, root);
    }
}
