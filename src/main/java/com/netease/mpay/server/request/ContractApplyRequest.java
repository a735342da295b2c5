/*
 * Asks the server to start a contract signing for a user and device, and turns the JSON reply into
 * a Credential. buildParams sends four form fields, and parseResponse delegates to
 * parseContractResponse. That method returns a SimpleCredential for a non-empty sign_url and
 * otherwise a FullCredential built from qrcode_url and qrcode_uid.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.response.Credential;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractApplyRequest extends BaseRequest {

    String deviceId;
    String userId;
    String token;
    int signMethod;

    public ContractApplyRequest(String did, String userId, String token, int signMethod) {
        super(0, "/api/contract/apply");
        this.deviceId = did;
        this.userId = userId;
        this.token = token;
        this.signMethod = signMethod;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        return parseContractResponse(context, response);
    }

    // The server answers either with a sign URL or with a QR code URL and uid
    protected Credential parseContractResponse(Context ctx, JSONObject jresp) throws JSONException {
        // sign_url is checked first; when it is non-empty the QR fields are never read, even if
        // the server also sent them.
        String url = optString(jresp, "sign_url");
        if (!TextUtils.isEmpty(url)) {
            return new Credential.SimpleCredential(url);
        } else {
            String qrcode_url = optString(jresp, "qrcode_url");
            String qrcode_uid = optString(jresp, "qrcode_uid");
            // TextUtils.isEmpty treats null and "" alike, so a missing or blank value in either QR
            // field fails this check.
            if (!TextUtils.isEmpty(qrcode_url) && !TextUtils.isEmpty(qrcode_uid)) {
                return new Credential.FullCredential(qrcode_url, qrcode_uid);
            } else {
                // A reply without a usable credential becomes a JSONException carrying the
                // localized server-error text, rather than a null return.
                throw new JSONException(PluginHelper.getString(ctx, R.string.netease_mpay__network_err_server));
            }
        }
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context ctx) {
        ArrayList<Endpoint> params = new ArrayList<>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("user_id", userId));
        params.add(new SimpleNameValuePair("token", token));
        // The int is sent as its decimal string; every parameter here is added unconditionally.
        params.add(new SimpleNameValuePair("sign_method", String.valueOf(signMethod)));
        return params;
    }
}
