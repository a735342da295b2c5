/*
 * Submits a user's real-name details together with the session token, and reads the real-name type
 * and a flag back into a BindStatusResponse. The constructor fixes the core fields.
 * setVerifyTicket and setFaceToken return the same instance so they can be chained, and they must
 * be called before buildParams, which reads every field when it builds the form. Optional values
 * are sent only when non-empty, and the parser requires realname_type.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.BindStatusResponse;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameUpdateByTokenRequest extends BaseRequest {

    private String deviceId;
    private String userId;
    private String token;
    private String realname;
    private String idRegion;
    private String idNum;
    private String ticket;
    private String mobile;
    private String mobileRegion;
    private String verifyTicket;
    private String faceToken;

    /**
     * The last three parameters come in the order mobileRegion, mobile, ticket, which differs from
     * the field order, so callers must pass the region before the number.
     */
    public RealnameUpdateByTokenRequest(String did, String userId, String token, String realname, String idRegion, String idNum, String mobileRegion, String mobile, String ticket) {
        super(1, "/api/users/realname/update_by_token");
        this.deviceId = did;
        this.userId = userId;
        this.token = token;
        this.realname = realname;
        this.idRegion = idRegion;
        this.idNum = idNum;
        this.ticket = ticket;
        this.mobileRegion = mobileRegion;
        this.mobile = mobile;
    }

    /**
     * Optional; while verifyTicket stays null or empty, buildParams leaves verify_ticket out.
     */
    public RealnameUpdateByTokenRequest setVerifyTicket(String verifyTicket) {
        this.verifyTicket = verifyTicket;
        return this;
    }

    public RealnameUpdateByTokenRequest setFaceToken(String faceToken) {
        this.faceToken = faceToken;
        return this;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        return parseRealnameResponse(context, response);
    }

    protected BindStatusResponse parseRealnameResponse(Context ctx, JSONObject jresp) throws JSONException {
        BindStatusResponse resp = new BindStatusResponse();
        // getString throws JSONException when realname_type is absent, which fails the whole
        // parse. need_aas uses optBoolean and so reads as false when it is missing.
        resp.bindToken = jresp.getString("realname_type");
        resp.bound = jresp.optBoolean("need_aas");
        return resp;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context ctx) {
        ArrayList<Endpoint> params = new ArrayList<>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        params.add(new SimpleNameValuePair("realname", realname));
        params.add(new SimpleNameValuePair("id_region", idRegion));
        params.add(new SimpleNameValuePair("id_num", idNum));
        // mobile_region depends on mobile: it is sent only when mobile is non-empty, and it is
        // then added without an emptiness check of its own.
        if (!TextUtils.isEmpty(mobile)) {
            params.add(new SimpleNameValuePair("mobile", mobile));
            params.add(new SimpleNameValuePair("mobile_region", mobileRegion));
        }
        // Each optional field is appended only when it is non-null and non-empty. For example, an
        // empty ticket with a set faceToken yields the six base fields plus face_token.
        if (!TextUtils.isEmpty(ticket)) {
            params.add(new SimpleNameValuePair("ticket", ticket));
        }
        if (!TextUtils.isEmpty(verifyTicket)) {
            params.add(new SimpleNameValuePair("verify_ticket", verifyTicket));
        }
        if (!TextUtils.isEmpty(faceToken)) {
            params.add(new SimpleNameValuePair("face_token", faceToken));
        }
        return params;
    }
}
