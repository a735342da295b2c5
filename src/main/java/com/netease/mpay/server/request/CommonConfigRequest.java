/*
 * Fetches the shared config with a GET that carries only the common fields BaseRequest adds.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.CommonConfigResponse;
import com.netease.mpay.widget.net.Endpoint;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Asks for the SDK-wide common config.
 */
public class CommonConfigRequest extends BaseRequest {

    public CommonConfigRequest() {
        super(GET, "/config/common");
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        return new ArrayList<Endpoint>();
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        // The root is handed over whole; which keys are read is up to CommonConfigResponse.
        return new CommonConfigResponse(root);
    }
}
