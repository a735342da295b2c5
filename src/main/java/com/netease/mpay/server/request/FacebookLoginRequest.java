/*
 * Logs in through a Facebook account. The game and device ids go into the path, and the external
 * user id is also passed to the bindable base. addParams adds the external user id and access
 * token as form fields.
 */
package com.netease.mpay.server.request;

import java.util.ArrayList;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

public class FacebookLoginRequest extends BindableRequest {

	String extUserId;
	String extAccessToken;
	String deviceId;

	public FacebookLoginRequest(String gameId, String deviceId,
			String extUserId, String extAccessToken) {
		super("/games/" + gameId + "/devices/" + deviceId + "/users/by_oauth/facebook", extUserId);
		this.deviceId = deviceId;
		this.extUserId = extUserId;
		this.extAccessToken = extAccessToken;
	}

	@Override
	void addParams(ArrayList<Endpoint> params) {
		params.add(new SimpleNameValuePair("ext_user_id", extUserId));
		params.add(new SimpleNameValuePair("ext_access_token", extAccessToken));
	}
}
