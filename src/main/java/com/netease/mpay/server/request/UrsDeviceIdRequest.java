/*
 * Sends only the device id and wraps the answer's id and key in an AccountPairResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.AccountPairResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Asks for the URS device id and key of this device.
 */
public class UrsDeviceIdRequest extends BaseRequest<AccountPairResponse> {
    private final String deviceId;

    public UrsDeviceIdRequest(String deviceId) {
        super(POST, "/api/devices/urs_device_id");
        this.deviceId = deviceId;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        // The null fallbacks mean an answer without id or key gives null in that slot, not an
        // empty string, so callers must check for null.
        return new AccountPairResponse(root.optString("id", null), root.optString("key", null));
    }
}
