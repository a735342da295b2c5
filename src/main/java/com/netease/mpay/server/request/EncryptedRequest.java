/*
 * Base for login requests whose fields travel as one encrypted blob. addParams gathers the bind
 * credentials, when a bind account is set, plus whatever a subclass writes in putExtraParams into
 * a JSON object. It AES-encrypts that JSON text with the key given at construction and sends the
 * hex result as the single "params" field.
 */
package com.netease.mpay.server.request;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.AesUtils;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

public abstract class EncryptedRequest extends AccountRequest {
	byte[] key;

	protected EncryptedRequest(String servletUrl, String udid, byte[] key) {
		super(servletUrl, udid);
		this.key = key;
	}

	/**
	 * Puts the subclass's own fields into the JSON that is sent encrypted as "params".
	 *
	 * @param out the JSON to fill
	 * @throws JSONException
	 */
	abstract void putExtraParams(JSONObject out)
			throws JSONException;

	@Override
	void addParams(ArrayList<Endpoint> params) {
		// params-json
		JSONObject jsonParams = new JSONObject();
		try {
			if (bindAccount != null) {
				jsonParams.put("bind_user_id", bindAccount.userId);
				jsonParams.put("bind_token", bindAccount.token);
			}
			// A JSONException is logged and swallowed, so whatever was put before the failure is
			// still encrypted and sent.
			putExtraParams(jsonParams);
		} catch (JSONException e) {
			Logger2.logException(e);
		}
		byte[] encrypted = AesUtils.encrypt(jsonParams.toString().getBytes(), key);
		String content = WidgetUtils.bytesToHex(encrypted);
		params.add(new SimpleNameValuePair("params", content));
	}
}
