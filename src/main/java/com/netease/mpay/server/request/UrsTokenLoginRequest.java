/*
 * Logs a user in with a URS access token by sending eight device and app fields; response handling
 * is inherited from BindableRequest, since no parseResponse is defined here.
 */
package com.netease.mpay.server.request;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class UrsTokenLoginRequest extends BindableRequest {
    String gameId;

    public UrsTokenLoginRequest(String gameId, String deviceId, String accessToken, String packageName, String deviceName,
                            String systemVersion, String resolution, String deviceModel, String uniqueId) {
        // gameId is kept on the request but does not go into the path, which is fixed.
        super(1, "/api/users/login/urs_token_login");

        this.gameId = gameId;
        this.deviceId = deviceId;
        this.accessToken = accessToken;
        this.packageName = packageName;
        this.deviceName = deviceName;
        this.systemVersion = systemVersion;
        this.resolution = resolution;
        this.deviceModel = deviceModel;
        this.uniqueId = uniqueId;
    }

    @Override
    void addParams(ArrayList<Endpoint> params) {
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("access_token", accessToken));
        params.add(new SimpleNameValuePair("package_name", packageName));
        params.add(new SimpleNameValuePair("device_name", deviceName));
        params.add(new SimpleNameValuePair("system_version", systemVersion));
        params.add(new SimpleNameValuePair("resolution", resolution));
        params.add(new SimpleNameValuePair("device_model", deviceModel));
        params.add(new SimpleNameValuePair("unique_id", uniqueId));
    }

    /**
     * These fields are declared after addParams but filled by the constructor, which must run
     * before addParams reads them.
     */
    String deviceId;
    String accessToken;
    String packageName;
    String deviceName;
    String systemVersion;
    String resolution;
    String deviceModel;
    String uniqueId;
}
