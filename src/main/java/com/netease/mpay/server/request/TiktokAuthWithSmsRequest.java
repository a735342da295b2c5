/*
 * Works alongside TiktokSendSmsRequest, which takes the same device id, ticket and urs_udid. This
 * request adds the sms_code and targets the auth_with_sms path through the BindableRequest
 * addParams hook.
 */
package com.netease.mpay.server.request;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class TiktokAuthWithSmsRequest extends BindableRequest {
	String deviceId;
	String ticket;
	String smsCode;
	String ursUdid;

	public TiktokAuthWithSmsRequest(String deviceId, String ticket, String smsCode, String ursUdid) {
		super(1, "/api/users/login/tiktok_cloud/auth_with_sms");

		this.deviceId = deviceId;
		this.ticket = ticket;
		this.smsCode = smsCode;
		this.ursUdid = ursUdid;
	}

	@Override
	void addParams(ArrayList<Endpoint> params) {
		params.add(new SimpleNameValuePair("device_id", deviceId));
		params.add(new SimpleNameValuePair("ticket", ticket));
		params.add(new SimpleNameValuePair("sms_code", smsCode));
		params.add(new SimpleNameValuePair("urs_udid", ursUdid));
	}
}
