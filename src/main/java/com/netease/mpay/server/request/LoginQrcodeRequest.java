/*
 * Asks the server for a login QR code for a game and device and maps the reply into a
 * BindResponse: uuid into name, the QR icon URL into idCard, the polling interval into status and
 * the scanner guide text into reason.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.BindResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

// 创建返回二维码的登录请求
public class LoginQrcodeRequest extends BaseRequest {
    String gameId;
    String deviceId;

    public LoginQrcodeRequest(String gameId, String deviceId) {
        super(0, "/api/qrcode/create_login");

        this.gameId = gameId;
        this.deviceId = deviceId;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseBody(context, response);
    }

    protected BindResponse parseBody(Context context, JSONObject json) {
        BindResponse response = new BindResponse();
        response.name = optString(json, "uuid");
        response.idCard = optString(json, "qrcode_icon_url");
        // query_interval is multiplied by 1000 into milliseconds, so 2 becomes 2000.
        response.status = optInt(json, "query_interval") * 1000;
        response.reason = optString(json, "scanner_guide_text");
        return response;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("game_id", gameId));
        params.add(new SimpleNameValuePair("device_id", deviceId));
        // qrcode_channel_type is sent as the fixed value 3, as in the external pay QR request.
        params.add(new SimpleNameValuePair("qrcode_channel_type", String.valueOf(3)));
        return params;
    }

}
