/*
 * Asks for an external QR-code image by sending game_id, uid and data_id to a fixed path. The list
 * is built fresh on each call, without device_id or opt_fields.
 */
package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

/**
 * 外部二维码图片请求.
 */
public class ExternalQrImageRequest extends ApiRequest {

    private String gameId;
    private String uid;
    private String dataId;

    public ExternalQrImageRequest(String gameId, String uid, String dataId) {
        super("/api/qrcode/external_image");

        this.gameId = gameId;
        this.uid = uid;
        this.dataId = dataId;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        // Null fields are still added as pairs, since no emptiness check is made here.
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();

        params.add(new SimpleNameValuePair("game_id", gameId));
        params.add(new SimpleNameValuePair("uid", uid));
        params.add(new SimpleNameValuePair("data_id", dataId));

        return params;
    }
}
