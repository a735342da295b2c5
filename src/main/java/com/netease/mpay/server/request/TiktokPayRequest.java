/*
 * Requests payment parameters for one game order. The game and order ids form the path. The id,
 * token and package name go as parameters, together with a fixed pay_method of "tiktokpay".
 * parseResponse keeps only the "pay_params" sub-object and wraps it in a JsonResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.JsonResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class TiktokPayRequest extends BaseRequest {
    String token;
    String id;
    String packageName;


    public TiktokPayRequest(String gameId, String id, String token, String orderId, String packageName) {
        super(0, "/games/" + gameId
                + "/orders/" + orderId + "/payments");
        this.id = id;
        this.token = token;
        this.packageName = packageName;

    }

    protected JsonResponse parsePayParams(Context context, JSONObject object) {
        // optJSONObject returns null when "pay_params" is missing or is not an object, so the
        // JsonResponse may wrap null.
        JSONObject payParamsPre = object.optJSONObject("pay_params");
        return new JsonResponse(payParamsPre);
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("id", id));
        params.add(new SimpleNameValuePair("token", token));
        params.add(new SimpleNameValuePair("package_name", packageName));
        params.add(new SimpleNameValuePair("pay_method", "tiktokpay"));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject object) {
        return parsePayParams(context, object);
    }
}
