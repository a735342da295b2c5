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

	/**
	 * Same path shape as the one-step request, but it ends at /payments/epay.
	 */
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

		JSONObject epayParams = readJsonObject(json, "epay_params");
		response.message = readString(epayParams, "pay_url");
		response.accountType = readString(epayParams, "accountType");
		response.clientLoginId = readString(epayParams, "clientLoginId");
		response.clientLoginToken = readString(epayParams, "clientLoginToken");
		response.epayClientId = readString(epayParams, "epayClientId");
		response.accountId = readString(epayParams, "accountId");
		response.platformSign = readString(epayParams, "platformSign");
		response.appPlatformId = readString(epayParams, "appPlatformId");
		response.orderPlatformId = readString(epayParams, "orderPlatformId");
		response.platformSignExpireTime = readLong(epayParams, "platformSignExpireTime");
		response.clientTimeStamp = readLong(epayParams, "clientTimeStamp");
		response.clientOrderId = readString(epayParams, "clientOrderId");
		response.bizParamInfo = readString(epayParams, "bizParamInfo");
		// 0 is the default when the server omits the field.
		response.errorCode = readInt(epayParams, "isSupportMeldaTo", 0);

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
