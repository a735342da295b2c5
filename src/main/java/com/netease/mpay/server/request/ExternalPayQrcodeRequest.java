/*
 * Asks the server to create a QR code for paying an existing order, identified by game, user and
 * order, and reads back the QR icon URL, a polling interval and a scanner name into a
 * StatusResponse2.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.StatusResponse2;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

// 创建外部支付请求的二维码
public class ExternalPayQrcodeRequest extends BaseRequest {
    String gameId;
    String userId;
    String orderId;
    int srcClientType;

    public ExternalPayQrcodeRequest(String gameId, String userId, String orderId, int srcClientType) {
        super(0, "/api/qrcode/create_external_pay");

        this.gameId = gameId;
        this.userId = userId;
        this.orderId = orderId;
        this.srcClientType = srcClientType;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseBody(context, response);
    }

    protected StatusResponse2 parseBody(Context context, JSONObject json) {
        StatusResponse2 response = new StatusResponse2();
        // title holds the QR icon URL and content holds the scanner name; count gets
        // query_interval multiplied by 1000, e.g. 3 becomes 3000.
        response.title = optString(json, "qrcode_icon_url");
        // 单位变成毫秒
        response.count = optInt(json, "query_interval") * 1000;
        response.content = optString(json, "scanner_name");
        return response;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("game_id", gameId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("order_id", orderId));
        // srcClientType goes out as a decimal string, and qrcode_channel_type is always the fixed
        // value 3.
        params.add(new SimpleNameValuePair("src_client_type", String.valueOf(srcClientType)));
        params.add(new SimpleNameValuePair("qrcode_channel_type", String.valueOf(3)));
        return params;
    }
}
