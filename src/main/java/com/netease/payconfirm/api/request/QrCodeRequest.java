/*
 * Builds the GET request for qrcode_info and parses its answer into a QrCodeResult. The
 * one-argument constructor uses scene 0. getParams sends client_data and scene, and parseResponse
 * fills qrCodeType, qrCodeText and, when the answer has it, a PayQrCodeInfo.
 */
package com.netease.payconfirm.api.request;

import com.netease.payconfirm.PayQrCodeInfo;
import com.netease.payconfirm.api.base.BaseRequest;
import com.netease.payconfirm.api.result.QrCodeResult;
import com.netease.payconfirm.widget.net.BasicNameValuePair;
import com.netease.payconfirm.widget.net.NameValuePair;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What a pending order or a scanned code is about. scene 0 is an order the SDK shows itself, 1 a
 * code the game scanned.
 */
public final class QrCodeRequest extends BaseRequest {
    private final String clientData;
    private final int scene;

    public QrCodeRequest(String clientData) {
        this(clientData, 0);
    }

    public QrCodeRequest(String clientData, int scene) {
        // Method 0 makes this a GET, so the two parameters go to the path above under ApiHost.
        super(0, "/api/payments/pay_confirm/qrcode_info");
        this.clientData = clientData;
        this.scene = scene;
    }

    @Override
    public Object parseResponse(JSONObject resp) throws JSONException {
        QrCodeResult result = new QrCodeResult();
        // qrcode_type is the one required key: getInt throws JSONException when it is absent or
        // not a number. The optString reads give "" for absent keys.
        result.qrCodeType = resp.getInt("qrcode_type");
        result.qrCodeText = resp.optString("qrcode_text");
        JSONObject info = resp.optJSONObject("qrcode_info");
        // Without a qrcode_info object, qrCodeInfo is not set.
        if (info != null) {
            PayQrCodeInfo payInfo = new PayQrCodeInfo();
            payInfo.confirmId = info.optString("confirm_id");
            payInfo.orderId = info.optString("order_id");
            payInfo.gameName = info.optString("game_name");
            payInfo.goodsName = info.optString("goods_name");
            payInfo.price = info.optString("price");
            payInfo.userId = info.optString("user_id");
            result.qrCodeInfo = payInfo;
        }
        return result;
    }

    @Override
    public ArrayList<NameValuePair> getParams() {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("client_data", clientData));
        // The scene int goes as text, so scene 1 is sent as "1".
        params.add(new BasicNameValuePair("scene", String.valueOf(scene)));
        return params;
    }
}
