/*
 * Guest login: the game and device ids form the path, and the udid is both handed to the base and
 * placed inside the encrypted params JSON.
 */
package com.netease.mpay.server.request;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginRequest extends EncryptedRequest {
	String udid;

	public GuestLoginRequest(String gameId, String deviceId,
			byte[] key, String udid) {
		super("/games/" + gameId + "/devices/" + deviceId + "/users/by_guest", udid, key);
		this.udid = udid;
	}

	@Override
	void putExtraParams(JSONObject out) throws JSONException {
		out.put("udid", udid);
	}
}
