/*
 * Asks the one_step_payment endpoint under an order's epay path for the epay client parameters,
 * sending only the user id and token. parseResponse hands the JSON to parseParams, which copies
 * the fields of the nested "epay_params" object into an EmptyResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mpay.server.request.pay.EcardVerifiable;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;
import com.netease.mpay.server.response.EmptyResponse;

public class OneStepPaymentRequest extends BaseRequest implements EcardVerifiable {

	String userId;
	String token;

	public OneStepPaymentRequest(String gameId, String userId, String token, String orderId) {
		super(0, "/games/" + gameId + "/orders/" + orderId + "/payments/epay/one_step_payment");
		this.userId = userId;
		this.token = token;
	}

	protected EmptyResponse parseParams(
			Context context, JSONObject json) throws JSONException {

		// Reads the same fields as EpayPaymentRequest.parseEpayParams except pay_url and
		// isSupportMeldaTo. The two time values come through getLong and the rest as strings.
		EmptyResponse resp = new EmptyResponse();
		JSONObject epayParams = getJSONObject(json, "epay_params");
		resp.accountType = getString(epayParams, "accountType");
		resp.clientLoginId = getString(epayParams, "clientLoginId");
		resp.clientLoginToken = getString(epayParams, "clientLoginToken");
		resp.epayClientId = getString(epayParams, "epayClientId");
		resp.accountId = getString(epayParams, "accountId");
		resp.platformSign = getString(epayParams, "platformSign");
		resp.appPlatformId = getString(epayParams, "appPlatformId");
		resp.orderPlatformId = getString(epayParams, "orderPlatformId");
		resp.platformSignExpireTime = getLong(epayParams, "platformSignExpireTime");
		resp.clientTimeStamp = getLong(epayParams, "clientTimeStamp");
		resp.clientOrderId = getString(epayParams, "clientOrderId");
		resp.bizParamInfo = getString(epayParams, "bizParamInfo");
		return resp;
	}

	@Override
	public ArrayList<Endpoint> buildParams(Context context) {
		// No use_wap flag is sent here, unlike EpayPaymentRequest, so the body is just the id and
		// token.
		ArrayList<Endpoint> params = new ArrayList<>();
		params.add(new SimpleNameValuePair("id", userId));
		params.add(new SimpleNameValuePair("token", token));
		return params;
	}

	@Override
	protected Object parseResponse(Context context, JSONObject json) throws JSONException {
		return parseParams(context, json);
	}
}
