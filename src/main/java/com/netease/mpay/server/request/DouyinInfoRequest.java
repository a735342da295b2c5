/*
 * Fetches info by authorization code from the Douyin get_info_by_code path, sending the device id
 * and code as parameters. The response is not split into fields. parseResponse hands the whole
 * JSON object to parseInfo, which stores its string form in the token field of a TokenResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.TokenResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class DouyinInfoRequest extends BaseRequest {
    String deviceId;
    String code;


    public DouyinInfoRequest(String deviceId, String code) {
        super(1, "/api/other/douyin/get_info_by_code");
        this.deviceId = deviceId;
        this.code = code;

    }

    protected TokenResponse parseInfo(Context context, JSONObject object) {
        TokenResponse resp = new TokenResponse();
        // The raw JSON text becomes the token, so callers must parse that string themselves to
        // read individual fields.
        resp.token = object.toString();
        return resp;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("code", code));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject object) {
        return parseInfo(context, object);
    }
}
