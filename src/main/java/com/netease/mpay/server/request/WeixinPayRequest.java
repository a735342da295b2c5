/*
 * Starts a Weixin payment for one order of a game and turns the reply into the form the client
 * acts on. buildParams sends the user's id and token and a support_sdk flag. parsePayResponse
 * picks the response type from trade_type: a value of 2 yields an SmsCodeResponse built from
 * h5_params, a value of 4 yields an SdkPayResponse built from sdk_params, and any other value
 * raises a JSONException.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.request.pay.EcardVerifiable;
import com.netease.mpay.server.response.SdkPayResponse;
import com.netease.mpay.server.response.SmsCodeResponse;
import com.netease.mpay.server.response.TypedResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayRequest extends BaseRequest implements EcardVerifiable {

    String userId;
    String token;
    boolean supportSdk;

    public WeixinPayRequest(String gameId, String userId, String token, String orderId, boolean supportSdk) {
        super(1, "/games/" + gameId + "/orders/" + orderId + "/payments/weixinpay");
        this.userId = userId;
        this.token = token;
        this.supportSdk = supportSdk;
    }

    protected TypedResponse parsePayResponse(Context context, JSONObject data) throws JSONException {
        int tradeType = getInt(data, "trade_type");
        // The pay URL and the deeplink pattern both come from the nested h5_params object, not
        // from the top level of the reply.
        if (2 == tradeType) {
            JSONObject h5Params = getJSONObject(data, "h5_params");
            return new SmsCodeResponse(
                    getString(h5Params, "pay_url"),
                    getString(h5Params, "deeplink_pattern")
            );
        }

        if (4 == tradeType) {
            JSONObject sdkParams = getJSONObject(data, "sdk_params");
            // The seven sdk_params strings are passed in this order: app_id, partner_id,
            // prepay_id, package_value, nonce_str, time_stamp, sign.
            return new SdkPayResponse(
                    getString(sdkParams, "app_id"),
                    getString(sdkParams, "partner_id"),
                    getString(sdkParams, "prepay_id"),
                    getString(sdkParams, "package_value"),
                    getString(sdkParams, "nonce_str"),
                    getString(sdkParams, "time_stamp"),
                    getString(sdkParams, "sign")
            );
        }

        // A trade_type of 3, for example, matches neither branch, so parsing fails with the
        // localized server-error text as the exception message.
        throw new JSONException(PluginHelper.getString(context, R.string.netease_mpay__network_err_server));
    }

    @Override
    protected Object parseResponse(Context context, JSONObject data) throws JSONException {
        return parsePayResponse(context, data);
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("id", userId));
        params.add(new SimpleNameValuePair("token", token));
        // true is sent as "1" and false as "0".
        params.add(new SimpleNameValuePair("support_sdk", supportSdk ? "1" : "0"));
        return params;
    }
}
