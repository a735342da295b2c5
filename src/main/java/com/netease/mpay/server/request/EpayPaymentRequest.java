/*
 * Requests payment parameters for an order from a game's epay payments path, sending the user's id
 * and token plus a use_wap flag. parseResponse hands the JSON to parseEpayParams, which copies the
 * fields of the "epay_params" object into an ErrorResponse used as a plain holder.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.server.request.pay.EcardVerifiable;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;
import com.netease.mpay.server.response.ErrorResponse;

public class EpayPaymentRequest extends BaseRequest implements EcardVerifiable {
	String userId;
	String token;

	public EpayPaymentRequest(String gameId, String userId, String token, String orderId) {
		super(0, "/games/" + gameId + "/orders/" + orderId
				+ "/payments/epay");
		this.userId = userId;
		this.token = token;
	}

	/**
	 * ErrorResponse is reused as a holder: message carries pay_url, and errorCode carries
	 * isSupportMeldaTo, which defaults to 0 when the field is missing.
	 */
	protected ErrorResponse parseEpayParams(
			Context context, JSONObject json) throws JSONException {
		ErrorResponse response = new ErrorResponse();

		// Every field below comes from the nested "epay_params" object, not the top level of the
		// reply; platformSignExpireTime and clientTimeStamp are read with getLong and the rest as
		// strings.
		JSONObject epayParams = getJSONObject(json, "epay_params");
		response.message = getString(epayParams, "pay_url");
		response.accountType = getString(epayParams, "accountType");
		response.clientLoginId = getString(epayParams, "clientLoginId");
		response.clientLoginToken = getString(epayParams, "clientLoginToken");
		response.epayClientId = getString(epayParams, "epayClientId");
		response.accountId = getString(epayParams, "accountId");
		response.platformSign = getString(epayParams, "platformSign");
		response.appPlatformId = getString(epayParams, "appPlatformId");
		response.orderPlatformId = getString(epayParams, "orderPlatformId");
		response.platformSignExpireTime = getLong(epayParams, "platformSignExpireTime");
		response.clientTimeStamp = getLong(epayParams, "clientTimeStamp");
		response.clientOrderId = getString(epayParams, "clientOrderId");
		response.bizParamInfo = getString(epayParams, "bizParamInfo");
		response.errorCode = optInt(epayParams, "isSupportMeldaTo", 0);

		return response;
	}

	@Override
	public ArrayList<Endpoint> buildParams(Context context) {
		ArrayList<Endpoint> params = new ArrayList<>();
		params.add(new SimpleNameValuePair("id", userId));
		params.add(new SimpleNameValuePair("token", token));

		// 使用 wap h5
		boolean useWap = !SdkSupportUtils.isEpayAvailable();
		params.add(new SimpleNameValuePair("use_wap", useWap ? "1" : "0"));
		return params;
	}

	@Override
	protected Object parseResponse(Context context, JSONObject json) throws JSONException {
		return parseEpayParams(context, json);
	}
}
