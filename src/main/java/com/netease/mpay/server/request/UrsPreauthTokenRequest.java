/*
 * Requests a URS preauth access token. buildParams sends the game id, the device id, an optional
 * URS udid and a set of package and device details. parseResponse delegates to parseAccessToken,
 * which wraps the reply's access_token in a MessageResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UrsPreauthTokenRequest extends BaseRequest {

    String gameId;
    String deviceId;
    String ursUdid;
    String packageName;
    String deviceName;
    String resolution;
    String deviceModel;
    String systemVersion;
    String uniqueId;

    /**
     * The constructor takes systemVersion before resolution and deviceModel, unlike the field
     * order, so callers must follow this parameter list rather than the field list.
     */
    public UrsPreauthTokenRequest(String gameId, String deviceId, String ursUdid, String packageName, String deviceName, String systemVersion, String resolution, String deviceModel,
                                  String uniqueId) {
        super(1, "/api/users/login/urs_preauth_token");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.ursUdid = ursUdid;
        this.packageName = packageName;
        this.deviceName = deviceName;
        this.systemVersion = systemVersion;
        this.resolution = resolution;
        this.deviceModel = deviceModel;
        this.uniqueId = uniqueId;
    }

    protected MessageResponse parseAccessToken(Context context,JSONObject json) throws JSONException {
        // access_token goes through the get helper, and this method and parseResponse declare
        // JSONException.
        return new MessageResponse(getString(json, "access_token"));
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("game_id", this.gameId));
        params.add(new SimpleNameValuePair("device_id", this.deviceId));
        // TextUtils.isEmpty is true for both null and "", so urs_udid is left out in either case,
        // while every other value below is added even when null.
        if (!TextUtils.isEmpty(this.ursUdid))
            params.add(new SimpleNameValuePair("urs_udid", this.ursUdid));

        params.add(new SimpleNameValuePair("package_name", this.packageName));
        params.add(new SimpleNameValuePair("device_name", this.deviceName));
        params.add(new SimpleNameValuePair("system_version", this.systemVersion));
        params.add(new SimpleNameValuePair("resolution", this.resolution));
        params.add(new SimpleNameValuePair("device_model", this.deviceModel));
        params.add(new SimpleNameValuePair("unique_id", this.uniqueId));

        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject json) throws JSONException {
        return parseAccessToken(context, json);
    }
}
