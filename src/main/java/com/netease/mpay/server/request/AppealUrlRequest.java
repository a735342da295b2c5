/*
 * Builds a request to the get_appeal_url endpoint from a device id, user id, token and optional
 * scene, and reads the reply's "url" field into a MessageResponse. buildParams supplies the form
 * fields, and parseResponse hands the JSON to parseAppealUrl, so the parsed result is that
 * MessageResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

public class AppealUrlRequest extends BaseRequest {

    String deviceId;
    String userId;
    String token;
    String scene;

    public AppealUrlRequest(String deviceId, String userId, String token, String scene) {
        super(0, "/api/other/get_appeal_url");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.scene = scene;
    }

    protected MessageResponse parseAppealUrl(
            Context context, JSONObject json) throws JSONException {
        return new MessageResponse(getString(json, "url"));
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {

        ArrayList<Endpoint> params = new ArrayList<>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        // scene is sent only when non-empty, so a null or "" scene leaves the field out, while
        // device_id, user_id and token are added unconditionally even if null.
        if (!TextUtils.isEmpty(scene)) {
            params.add(new SimpleNameValuePair("scene", scene));
        }

        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject json) throws JSONException {
        return parseAppealUrl(context, json);
    }

}
