/*
 * Requests a face token for real-name verification. The device id, user id, token and scene are
 * always sent, and identity details are added only for certain scenes. parseResponse hands the
 * JSON to parseFaceToken, which returns the reply's "face_token" string in a MessageResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

public class RealnameFaceTokenRequest extends BaseRequest {

    String deviceId;
    String userId;
    String token;
    String scene;
    String realname;
    String idRegion;
    String idNum;

    public RealnameFaceTokenRequest(String deviceId, String userId, String token, String scene, String realname,
                                    String idRegion, String idNum) {
        super(1, "/api/users/realname/get_face_token");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.scene = scene;
        this.realname = realname;
        this.idRegion = idRegion;
        this.idNum = idNum;
    }

    protected MessageResponse parseFaceToken(
            Context context, JSONObject json) throws JSONException {
        return new MessageResponse(getString(json, "face_token"));
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        // Unlike AppealUrlRequest, scene is added even when it is null or empty.
        params.add(new SimpleNameValuePair("scene", scene));
        // Only the scenes "on_register" and "on_game_custom_verify" send realname, id_region and
        // id_num, and for any other scene, including null, these stored values are ignored.
        // Calling equals on the constant keeps a null scene from throwing.
        if ("on_register".equals(scene) || "on_game_custom_verify".equals(scene)) {
            params.add(new SimpleNameValuePair("realname", realname));
            params.add(new SimpleNameValuePair("id_region", idRegion));
            params.add(new SimpleNameValuePair("id_num", idNum));
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject json) throws JSONException {
        return parseFaceToken(context, json);
    }
}
