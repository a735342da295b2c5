/*
 * Sends a code to the fixed exchange_token login path. The code is AES-encrypted with the given
 * key once in the constructor and kept as hex, then sent as "encrypt_code" alongside the device
 * and game ids.
 */
package com.netease.mpay.server.request;

import java.util.ArrayList;

import com.netease.mpay.widget.AesUtils;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

public class QrCodeExchangeRequest extends BindableRequest {

	String encryptedCode;
	String gameId;
	String deviceId;

	public QrCodeExchangeRequest(String gameId, String deviceId, byte[] key, String code) {
		super("/api/users/login/qrcode/exchange_token", "");
		this.gameId = gameId;
		this.deviceId = deviceId;
		// getBytes() uses the platform default charset, and a null code throws here at
		// construction rather than when the request is sent.
		byte[] encrypted = AesUtils.encrypt(code.getBytes(), key);
		encryptedCode = WidgetUtils.bytesToHex(encrypted);
	}

	@Override
	void addParams(ArrayList<Endpoint> params) {
		params.add(new SimpleNameValuePair("device_id", deviceId));
		params.add(new SimpleNameValuePair("game_id", gameId));
		params.add(new SimpleNameValuePair("encrypt_code", encryptedCode));
	}
}
