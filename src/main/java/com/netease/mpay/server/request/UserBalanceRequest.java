/*
 * Puts the game id and uid into the balance path, sends the uid and token as fields, and reads the
 * balance into a UserProfileResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.UserProfileResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the user's e-card balance (in amount units) for the top-up page; it travels in the
 * profile answer's status.
 */
public class UserBalanceRequest extends BaseRequest<UserProfileResponse> {
    private final String uid;
    private final String token;

    public UserBalanceRequest(String gameId, String uid, String token) {
        // The uid appears twice: in the path, as in /games/g1/users/u9/ecard_balance, and again
        // below as the id field.
        super(0, "/games/" + gameId + "/users/" + uid + "/ecard_balance");
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        UserProfileResponse response = new UserProfileResponse();
        // balance is read with getInt rather than an opt reader, and it lands in the status field.
        response.status = getInt(root, "balance");
        return response;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("id", uid));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }
}
