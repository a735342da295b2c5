package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.AuthSession;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Looks up the order a scanned pay code names (its user and data id): the answer is the session
 * the order is paid under.
 */
public class OrderIndexRequest extends BaseRequest<AuthSession> {
    private final String uid;
    private final String dataId;

    public OrderIndexRequest(String uid, String dataId) {
        super(POST, "/api/qrcode/order_index");
        this.uid = uid;
        this.dataId = dataId;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("uid", uid));
        params.add(new SimpleNameValuePair("data_id", dataId));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) {
        AuthSession session = new AuthSession();
        session.userId = optString(root, "user_id", uid);
        session.token = optString(root, "token");
        return session;
    }
}
