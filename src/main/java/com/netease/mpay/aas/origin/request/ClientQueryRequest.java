/*
 * Queries /client_query_aas by GET. The parameters are encoded into the path when the request is
 * built, so getParams returns null and the X-Client-Sign header covers the query string. The
 * answer's aas_guide, age_range, code and subcode are parsed into a ClientQueryResponse. Because
 * it is not a GameEventRequest, AasRequestTask sends it as a plain HttpRequest and passes a
 * code-200 answer straight to onResult.
 */
package com.netease.mpay.aas.origin.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ClientQueryRequest extends BaseAasRequest {

    public ClientQueryRequest(String baseUrl, String token, String clientLoginSn, String sdkUserId, String loginChannel,
                              String platform, String aasIdEnc) {
        super(baseUrl, token, 0, buildQueryUrl("/client_query_aas", clientLoginSn, sdkUserId,
                loginChannel, platform, aasIdEnc));
    }

    /**
     * The first argument is the path, not a host. client_login_sn and username are added only when
     * non-empty, while sdkuid, login_channel and platform are always added in that order. If
     * building fails, the bare path is returned without a query.
     */
    private static String buildQueryUrl(String baseUrl, String clientLoginSn, String sdkUserId,
                                        String loginChannel, String platform, String aasIdEnc) {
        try {
            ArrayList<Endpoint> params = new ArrayList<>();

            if (!TextUtils.isEmpty(clientLoginSn)) {
                params.add(new SimpleNameValuePair("client_login_sn", clientLoginSn));
            }

            params.add(new SimpleNameValuePair("sdkuid", sdkUserId));
            params.add(new SimpleNameValuePair("login_channel", loginChannel));
            params.add(new SimpleNameValuePair("platform", platform));

            if(!TextUtils.isEmpty(aasIdEnc)) {
                params.add(new SimpleNameValuePair("username", aasIdEnc));
            }

            String query = WidgetUtils.buildQuery(params);
            baseUrl = baseUrl + "?" + query;

        } catch (Exception e) {
            Logger2.logException(e);
        }
        return baseUrl;
    }

    /**
     * Missing fields read as 0 through optInt, so an empty body yields code 0 and the task does
     * not treat it as success.
     */
    protected ClientQueryResponse parseResponse(Context context, JSONObject jsonObject) {
        ClientQueryResponse response = new ClientQueryResponse();
        try {
            response.aasGuide = jsonObject.optInt("aas_guide");
            response.ageRange = jsonObject.optInt("age_range");
            response.code = jsonObject.optInt("code");
            response.subcode = jsonObject.optInt("subcode");

        } catch (Exception e) {
            Logger2.logException(e);
        }
        return response;
    }

    @Override
    public ArrayList<Endpoint> getParams(Context context) {
        return null;
    }

    @Override
    protected Object parseResponseObject(Context context, JSONObject json) {
        return parseResponse(context, json);
    }

    @Override
    public HashMap<String, String> getHeaders(Context context) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/x-www-form-urlencoded");
        headers.put("Accept", "application/json");
        // Computed from the URL with its query, since this request sends no body.
        headers.put("X-Client-Sign", buildSignHeader());
        try {
            String myModel = android.os.Build.MODEL;
            String mySdk = String.valueOf(Build.VERSION.SDK_INT);
            // The model is cut to 50 characters to bound the header; any failure while building
            // the agent falls back to a fixed string.
            if (myModel.length() > 50) {
                myModel = WidgetUtils.substringRange(myModel, 0, 50);
            }
            headers.put("User-agent", " Anti-Addiction/1.0.0 " + "(" + myModel + ";" + mySdk + ")");

        } catch (Exception e) {
            headers.put("User-agent", "Anti-Addiction/a1.0.0");
        }
        return headers;
    }
}
