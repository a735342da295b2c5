/*
 * Submits a user's real name, ID region and ID number with the session token for real-name
 * verification, and reads the reply into a BindStatusResponse. buildParams sends all six fields
 * unconditionally, and parseResponse delegates to parseRealnameResponse.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.BindStatusResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameVerifyRequest extends BaseRequest {

    String deviceId;
    String userId;
    String token;
    String realname;
    String idRegion;
    String idNum;

    public RealnameVerifyRequest(String did, String userId, String token, String realname, String idRegion, String idNum) {
        super(1, "/api/users/realname/verify");
        this.deviceId = did;
        this.userId = userId;
        this.token = token;
        this.idRegion = idRegion;
        this.realname = realname;
        this.idNum = idNum;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        return parseRealnameResponse(context, response);
    }

    protected BindStatusResponse parseRealnameResponse(Context ctx, JSONObject jresp) throws JSONException {
        BindStatusResponse resp = new BindStatusResponse();
        // realname_type is required, and a missing key throws JSONException. need_aas is optional
        // and reads as false when it is absent or not a boolean.
        resp.bindToken = jresp.getString("realname_type");
        resp.bound = jresp.optBoolean("need_aas");
        return resp;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context ctx) {
        ArrayList<Endpoint> params = new ArrayList<>();
        // Device, user and token go first, then the three identity fields, which are added with no
        // emptiness check.
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        params.add(new SimpleNameValuePair("realname", realname));
        params.add(new SimpleNameValuePair("id_region", idRegion));
        params.add(new SimpleNameValuePair("id_num", idNum));
        return params;
    }
}
