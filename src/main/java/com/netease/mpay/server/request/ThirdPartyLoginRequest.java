/*
 * Third-party channel login: the game and device ids form the path, and the uid is passed to the
 * base. The uid, channel id and display name go into the encrypted params JSON under the keys uid,
 * channelid and display_username.
 */
package com.netease.mpay.server.request;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginRequest extends EncryptedRequest {
	String uid;
	String channelId;
	String displayUsername;

	public ThirdPartyLoginRequest(String gameId, String deviceId,
			byte[] key, String uid, String displayUsername, String channelId) {
		super("/games/" + gameId + "/devices/" + deviceId + "/users/by_thirdparty", uid, key);

		this.uid = uid;
		this.displayUsername = displayUsername;
		this.channelId = channelId;
	}

	@Override
	void putExtraParams(JSONObject out) throws JSONException {
		out.put("uid", uid);
		out.put("channelid", channelId);
		out.put("display_username", displayUsername);
	}
}
