package com.netease.payconfirm.api.base;

import com.netease.payconfirm.widget.net.NameValuePair;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One confirm server call: method (0 GET, 1 POST), path under ApiHost, its parameters and how its
 * answer reads.
 */
public abstract class BaseRequest {
    final int method;
    final String path;

    protected BaseRequest(int method, String path) {
        this.method = method;
        this.path = path;
    }

    public abstract Object parseResponse(JSONObject resp) throws JSONException;

    public abstract ArrayList<NameValuePair> getParams();
}
