package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.SmsTokenResponse;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Confirms a scanned login code for a user of this device: the scan id the code resolved to, the
 * user's id and token, whether the other device may remember the login, and the scan's auth type
 * (tag). The answer's login token is set when the scan came from a web page (H5 auth).
 */
public class AuthorizeRequest extends BaseRequest<SmsTokenResponse> {
    private final String scanId;
    private final String userId;
    private final String token;
    private final String channelKey;
    private final String extra;
    private final boolean remember;
    private String tag;
    private byte[] signBytes;

    public AuthorizeRequest(String scanId, String userId, String token, String channelKey, String extra, boolean remember) {
        super(POST, "/api/qrcode/authorize");
        this.scanId = scanId;
        this.userId = userId;
        this.token = token;
        this.channelKey = channelKey;
        this.extra = extra;
        this.remember = remember;
    }

    public AuthorizeRequest withTag(String tag) {
        this.tag = tag;
        return this;
    }

    public AuthorizeRequest withSignBytes(byte[] signBytes) {
        this.signBytes = signBytes;
        return this;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("scan_id", scanId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        params.add(new SimpleNameValuePair("remember", remember ? "1" : "0"));
        if (!TextUtils.isEmpty(channelKey)) {
            params.add(new SimpleNameValuePair("channel_key", channelKey));
        }
        if (!TextUtils.isEmpty(extra)) {
            params.add(new SimpleNameValuePair("extra", extra));
        }
        if (!TextUtils.isEmpty(tag)) {
            params.add(new SimpleNameValuePair("auth_type", tag));
        }
        if (signBytes != null && signBytes.length > 0) {
            params.add(new SimpleNameValuePair("sign", WidgetUtils.bytesToHex(signBytes)));
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        SmsTokenResponse response = new SmsTokenResponse();
        response.loginToken = optString(root, "login_token");
        return response;
    }
}
