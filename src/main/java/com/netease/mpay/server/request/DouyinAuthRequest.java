/*
 * Sends the device id and an authorization code to the Douyin login auth path, supplying both
 * through the addParams hook of BindableRequest.
 */
package com.netease.mpay.server.request;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class DouyinAuthRequest extends BindableRequest {
	String deviceId;
	String code;

	public DouyinAuthRequest(String deviceId, String code) {
		super("/api/users/login/douyin/auth", code);

		this.deviceId = deviceId;
		this.code = code;
	}

	@Override
	void addParams(ArrayList<Endpoint> params) {
		params.add(new SimpleNameValuePair("device_id", deviceId));
		params.add(new SimpleNameValuePair("code", code));
	}
}
