/*
 * Logs in with a Google code. Unlike the Facebook request, the path is fixed, and the game id,
 * device id and code all travel as form fields, with an empty string passed to the bindable base.
 */
package com.netease.mpay.server.request;

import java.util.ArrayList;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

public class GoogleLoginRequest extends BindableRequest {

	String code;
	String gameId;
	String deviceId;

	public GoogleLoginRequest(String gameId, String deviceId,
			String code) {
		super("/api/users/login/google", "");
		this.gameId = gameId;
		this.deviceId = deviceId;
		this.code = code;
	}

	@Override
	void addParams(ArrayList<Endpoint> params) {
		params.add(new SimpleNameValuePair("game_id", gameId));
		params.add(new SimpleNameValuePair("device_id", deviceId));
		params.add(new SimpleNameValuePair("code", code));
	}
}
