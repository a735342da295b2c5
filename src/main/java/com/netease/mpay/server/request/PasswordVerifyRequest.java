/*
 * Wraps the password re-check. buildParams sends the device id, current token, password and type,
 * and parseResponse puts the answer's token field into a MessageResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Checks the account's password again; the server answers a fresh token for the account, which
 * the caller keeps in place of the old one.
 */
public class PasswordVerifyRequest extends BaseRequest<MessageResponse> {
    private final String deviceId;
    private final String token;
    private final String password;
    private final int type;

    public PasswordVerifyRequest(String deviceId, String token, String password, int type) {
        super(POST, "/api/users/verify_password");
        this.deviceId = deviceId;
        this.token = token;
        this.password = password;
        this.type = type;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("token", token));
        params.add(new SimpleNameValuePair("password", password));
        // type is sent as its decimal text, so 2 becomes "2"; the code places no range on it.
        params.add(new SimpleNameValuePair("type", String.valueOf(type)));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        // Only the token key is read; any other field of the answer is ignored.
        return new MessageResponse(optString(root, "token"));
    }
}
