/*
 * Login auth request for the tiktok_cloud auth path. It passes the device id, access token,
 * package name and urs_udid through the BindableRequest addParams hook.
 */
package com.netease.mpay.server.request;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class TiktokAuthRequest extends BindableRequest {
	String deviceId;
	String accessToken;
	String packageName;
	String ursUdid;

	/**
	 * Unlike DouyinAuthRequest, this uses the BindableRequest constructor that takes an int and a
	 * path.
	 */
	public TiktokAuthRequest(String deviceId, String accessToken, String packageName, String ursUdid) {
		super(1, "/api/users/login/tiktok_cloud/auth");

		this.deviceId = deviceId;
		this.accessToken = accessToken;
		this.packageName = packageName;
		this.ursUdid = ursUdid;
	}

	@Override
	void addParams(ArrayList<Endpoint> params) {
		params.add(new SimpleNameValuePair("device_id", deviceId));
		params.add(new SimpleNameValuePair("access_token", accessToken));
		params.add(new SimpleNameValuePair("package_name", packageName));
		params.add(new SimpleNameValuePair("urs_udid", ursUdid));
		params.add(new SimpleNameValuePair("urs_udid", ursUdid));
	}
}
