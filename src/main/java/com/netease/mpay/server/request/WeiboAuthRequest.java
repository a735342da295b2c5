/*
 * Builds the Weibo OAuth login call. The game and device IDs go only into the path, while the
 * external user ID and access token are sent as pairs after any bind pairs from BindableRequest.
 */
package com.netease.mpay.server.request;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class WeiboAuthRequest extends BindableRequest {

    String extUserId;
    String extAccessToken;

    public WeiboAuthRequest(String gameId, String deviceId, String extUserId, String extAccessToken) {
        super("/games/" + gameId + "/devices/" + deviceId + "/users/by_oauth/weibo", extUserId);
        this.extUserId = extUserId;
        this.extAccessToken = extAccessToken;
    }

    @Override
    void addParams(ArrayList<Endpoint> params) {
        params.add(new SimpleNameValuePair("ext_user_id", extUserId));
        params.add(new SimpleNameValuePair("ext_access_token", extAccessToken));
    }
}
