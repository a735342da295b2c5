/*
 * Builds a GET of the real-name status from the device, user, token and type, and reads two flags
 * from the answer into a UserProfileResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.UserProfileResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Asks for a user's real-name state: whether it is set and whether the set info is confirmed.
 */
public class RealnameStatusRequest extends BaseRequest<UserProfileResponse> {
    private final String deviceId;
    private final String userId;
    private final String token;
    private final String type;

    public RealnameStatusRequest(String deviceId, String userId, String token, String type) {
        super(GET, "/api/users/realname/status");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.type = type;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        // type is passed through as given, with no check or default.
        params.add(new SimpleNameValuePair("type", type));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        UserProfileResponse response = new UserProfileResponse();
        // org.json's optBoolean gives false for an absent key, so a missing field reads as not set
        // or not confirmed.
        response.verified = root.optBoolean("realname_set");
        // The confirmed flag is stored in the hasPassword field, so readers of that field get the
        // confirmation state.
        response.hasPassword = root.optBoolean("confirmed");
        return response;
    }
}
