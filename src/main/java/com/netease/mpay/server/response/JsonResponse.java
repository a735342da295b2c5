/*
 * Wraps a whole JSONObject reply, which the constructor sets once.
 */
package com.netease.mpay.server.response;

import org.json.JSONObject;

public class JsonResponse extends BaseResponse {

	public JSONObject json;

	public JsonResponse(JSONObject json) {
		this.json = json;
	}
}
