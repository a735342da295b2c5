/*
 * Extends the JSON body built by JsonRequest with bind_user_id and bind_token, so the same payload
 * also carries binding credentials.
 */
package com.netease.mpay.server.request2;

import com.netease.mpay.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class BindJsonRequest extends JsonRequest {

    String bindUserId;
    String bindToken;

    public BindJsonRequest(String deviceId, String udid, byte[] json, String bindUserId, String bindToken) {
        super(deviceId, udid, json);
        this.bindUserId = bindUserId;
        this.bindToken = bindToken;
    }

    @Override
    protected JSONObject buildJson() {
        JSONObject json =  super.buildJson();
        // With Android's JSONObject, a null bindUserId or bindToken removes that key rather than
        // storing null. A JSONException is logged, and the partly filled object is still returned.
        try {
            json.put("bind_user_id", bindUserId);
            json.put("bind_token", bindToken);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return json;
    }

}
