/*
 * Asks for a QR-code image by sending game_id and uuid to a fixed path. It builds its own list, so
 * neither device_id nor opt_fields is included.
 */
package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

/**
 * 二维码图片请求.
 */
public class QrImageRequest extends ApiRequest {

    private String gameId;
    private String uuid;

    public QrImageRequest(String gameId, String uuid) {
        super("/api/qrcode/image");

        this.gameId = gameId;
        this.uuid = uuid;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();

        params.add(new SimpleNameValuePair("game_id", gameId));

        params.add(new SimpleNameValuePair("uuid", uuid));

        return params;
    }
}
