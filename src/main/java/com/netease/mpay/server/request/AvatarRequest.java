/*
 * Builds a GET to an order's qrcode path from the game and order ids. It sends the user's id,
 * token and channel type as parameters and wraps the required qrcode_url field in a
 * MessageResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the image URL of the QR code that pays an order through a QR channel (alipayqr,
 * weixinpayqr); the URL comes back as the message.
 */
public class AvatarRequest extends BaseRequest<MessageResponse> {
    private final String uid;
    private final String token;
    private final String channelType;

    public AvatarRequest(String gameId, String uid, String token, String orderId, String channelType) {
        // The game and order ids are put into the path as given, without any escaping.
        super(GET, "/games/" + gameId + "/orders/" + orderId + "/qrcode");
        this.uid = uid;
        this.token = token;
        this.channelType = channelType;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        // getString throws when qrcode_url is missing, so such an answer fails the parse instead
        // of giving an empty message.
        return new MessageResponse(getString(root, "qrcode_url"));
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        // The user id goes out as id and the channel type as pay_method.
        params.add(new SimpleNameValuePair("id", uid));
        params.add(new SimpleNameValuePair("token", token));
        params.add(new SimpleNameValuePair("pay_method", channelType));
        return params;
    }
}
