/*
 * Fetches the signing data for a Weixin QR login. The device ID is the only parameter, and
 * parseResponse hands the reply to parseSignInfo, which reads three top-level strings into a
 * WeixinSignInfo.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.WeixinSignInfo;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinSignInfoRequest extends BaseRequest {

    String deviceId;

    public WeixinSignInfoRequest(String deviceId) {
        super(0, "/api/users/login/weixinqr/get_sign_info");
        this.deviceId = deviceId;
    }

    protected WeixinSignInfo parseSignInfo(Context context, JSONObject data) throws JSONException {
        WeixinSignInfo signInfo = new WeixinSignInfo();
        // The reply key sign fills the signature field, while nonce_str and timestamp fill
        // nonceStr and timestamp.
        signInfo.signature = getString(data, "sign");
        signInfo.nonceStr = getString(data, "nonce_str");
        signInfo.timestamp = getString(data, "timestamp");
        return signInfo;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject data) throws JSONException {
        return parseSignInfo(context, data);
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        return params;
    }
}
