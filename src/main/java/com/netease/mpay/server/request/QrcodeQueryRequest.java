/*
 * Polls the status of a login QR code identified by game id and uuid, optionally sending the
 * status the client last saw. parseResponse delegates to parseLoginInfo, which stores the qrcode
 * status as resultCode. Only when that status is 2 does it attach the login details as a PayInfo.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QrcodeQueryRequest extends BaseRequest {

    String gameId;
    String uuid;
    String currStatus;

    public QrcodeQueryRequest(String gameId, String uuid, String currStatus) {
        super(0, "/api/qrcode/query");
        this.gameId = gameId;
        this.uuid = uuid;
        this.currStatus = currStatus;
    }

    protected OrderResponse parseLoginInfo(Context context, JSONObject root) throws JSONException {
        OrderResponse resp = new OrderResponse();
        // The qrcode object and its status use the get helpers, whereas login_info below uses
        // optJSONObject and is null-checked.
        JSONObject qrcode = getJSONObject(root, "qrcode");
        resp.resultCode = getInt(qrcode, "status");
        // login info is only present once the code has been confirmed
        if (2 == resp.resultCode) {
            JSONObject loginInfo = optJSONObject(root, "login_info");
            // A status of 2 without a login_info object still returns a response, with payInfo
            // never assigned.
            if (loginInfo != null) {
                // code and login_channel are read with optString, but src_client_type is read with
                // getInt.
                resp.payInfo = new OrderResponse.PayInfo(optString(loginInfo, "code"), getInt(loginInfo, "src_client_type"), optString(loginInfo, "login_channel"));
            }
        }
        return resp;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("game_id", this.gameId));
        params.add(new SimpleNameValuePair("uuid", this.uuid));
        // curr_status is skipped when null or empty, so the first poll sends only game_id and
        // uuid.
        if (!TextUtils.isEmpty(this.currStatus)) {
            params.add(new SimpleNameValuePair("curr_status", this.currStatus));
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        return parseLoginInfo(context, root);
    }
}
