/*
 * Lists the ways a contract can be signed. buildParams sends only the device id and token, and
 * parseResponse delegates to parseSignMethods, which builds a SignMethods holding one SignMethod
 * per usable entry of sign_methods.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.LoginMethodCodes;
import com.netease.mpay.server.response.SignMethods;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractSignMethodsRequest extends BaseRequest {

    String deviceId;
    String token;

    public ContractSignMethodsRequest(String deviceId, String token) {
        super(0, "/api/contract/sign_methods");
        this.deviceId = deviceId;
        this.token = token;
    }

    /**
     * Entries keep their array order. A missing or empty sign_methods array leaves the result with
     * nothing added, and a non-object element makes getJSONObject throw JSONException.
     */
    protected SignMethods parseSignMethods(Context context, JSONObject data) throws JSONException {
        SignMethods resp = new SignMethods();

        JSONArray signMethods = optJSONArray(data, "sign_methods");
        if (null != signMethods && signMethods.length() > 0) {
            for (int i = 0; i < signMethods.length(); ++i) {
                JSONObject signMethod = signMethods.getJSONObject(i);
                LoginMethodCodes.PayType loginMethod =
                        LoginMethodCodes.PayType.parse(getString(signMethod, "response_type"));
                // An entry whose response_type parses to UN_KNOWN is dropped before any other
                // field is read, so its other fields are never checked. For example, of three
                // entries with only the middle one unknown, methods gets the first and third.
                if (loginMethod == LoginMethodCodes.PayType.UN_KNOWN) {
                    continue;
                }
                // icon_url, description and required_package go through the opt helper and hot
                // through getFlag, while the sign type and method ids and names use the get
                // helpers.
                SignMethods.SignMethod method = new SignMethods.SignMethod(
                        getInt(signMethod, "sign_type"),
                        getString(signMethod, "sign_type_name"),
                        getInt(signMethod, "sign_method"),
                        getString(signMethod, "sign_method_name"),
                        optString(signMethod, "icon_url"),
                        optString(signMethod, "description"),
                        getFlag(signMethod, "hot"),
                        loginMethod, optString(signMethod, "required_package"));
                resp.methods.add(method);
            }
        }
        return resp;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("token", token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject data) throws JSONException {
        return parseSignMethods(context, data);
    }
}
