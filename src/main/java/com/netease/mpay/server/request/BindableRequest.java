package com.netease.mpay.server.request;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

/**
 * Base for login requests that can also bind the result to an existing account.
 */
public abstract class BindableRequest extends AccountRequest {
    protected BindableRequest(int method, String path) {
        super(method, path);
    }

    protected BindableRequest(String path, String deviceCode) {
        super(path, deviceCode);
    }

    /**
     * Bind parameters always come before the subclass's own parameters.
     */
    @Override
    void addCommonParams(ArrayList<Endpoint> params) {
        // the account to bind to, when one is set
        if (null != bindAccount) {
            params.add(new SimpleNameValuePair("bind_user_id", bindAccount.userId));
            params.add(new SimpleNameValuePair("bind_token", bindAccount.token));
        }
        addParams(params);
    }

    abstract void addParams(ArrayList<Endpoint> params);

    /**
     * A login state a web page handed back as the JSON text of a login answer; null when the text
     * is not one.
     */
    public static com.netease.mpay.server.response.LoginStateResponse parseState(String json) {
        if (json == null) {
            return null;
        }
        try {
            BindableRequest request = new BindableRequest(POST, "") {
                @Override
                void addParams(ArrayList<Endpoint> params) {
                }
            };
            return (com.netease.mpay.server.response.LoginStateResponse) request.parseResponse(null, new org.json.JSONObject(json));
        } catch (org.json.JSONException e) {
            return null;
        }
    }
}
