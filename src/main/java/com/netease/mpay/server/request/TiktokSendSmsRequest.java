/*
 * Asks the tiktok_cloud send_sms path to send an SMS code, passing the device id, ticket and
 * urs_udid. The result type is MessageResponse, and since the class defines no parseResponse,
 * parsing is inherited from BaseRequest.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class TiktokSendSmsRequest extends BaseRequest<MessageResponse> {
	String deviceId;
	String ticket;
	String ursUdid;

	public TiktokSendSmsRequest(String deviceId, String ticket, String ursUdid) {
		super(1, "/api/users/login/tiktok_cloud/send_sms");

		this.deviceId = deviceId;
		this.ticket = ticket;
		this.ursUdid = ursUdid;
	}

	@Override
	public ArrayList<Endpoint> buildParams(Context context) {
		ArrayList<Endpoint> params = new ArrayList<Endpoint>();
		params.add(new SimpleNameValuePair("device_id", deviceId));
		params.add(new SimpleNameValuePair("ticket", ticket));
		params.add(new SimpleNameValuePair("urs_udid", ursUdid));
		return params;
	}
}
