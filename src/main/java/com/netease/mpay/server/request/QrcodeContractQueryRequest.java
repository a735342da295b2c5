/*
 * Queries the state of a QR-code contract. buildParams sends the device id, user id, token and QR
 * code uid, and parseResponse returns a SizeResponse built from two integers of the reply.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.SizeResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class QrcodeContractQueryRequest extends BaseRequest {

    String deviceId;
    String userId;
    String token;
    String qrcodeUid;

    public QrcodeContractQueryRequest(String deviceId, String userId, String token, String qrcodeUid) {
        super(0, "/api/qrcode/contract/query");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.qrcodeUid = qrcodeUid;
    }

    protected SizeResponse parseQrcodeStatus(Context context, JSONObject data) {
        // The constructor gets qrcode_status first and sign_status second, so swapping them would
        // mix up the two states. Both are read through the opt helper, and neither this method nor
        // parseResponse declares JSONException.
        return new SizeResponse(optInt(data, "qrcode_status"), optInt(data, "sign_status"));
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        params.add(new SimpleNameValuePair("qrcode_uid", qrcodeUid));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject data) {
        return parseQrcodeStatus(context, data);
    }
}
