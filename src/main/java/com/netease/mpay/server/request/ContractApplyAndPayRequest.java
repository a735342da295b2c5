/*
 * Asks the server to start a contract signing tied to payment of one order, and turns the JSON
 * reply into a Credential. The constructor passes the endpoint path to the base class and stores
 * five values. buildParams sends those values as form fields. parseResponse hands the reply to
 * parseContractResponse, which prefers a sign URL and falls back to a QR code URL and uid pair.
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

public class ContractApplyAndPayRequest extends BaseRequest {

    String deviceId;
    String userId;
    String token;
    int signMethod;

    /**
     * The order to be paid, sent as order_id after the four contract fields.
     */
    String orderId;

    public ContractApplyAndPayRequest(String did, String userId, String token, int signMethod, String orderId) {
        super(0, "/api/contract/apply_and_pay");
        this.deviceId = did;
        this.userId = userId;
        this.token = token;
        this.signMethod = signMethod;

        this.orderId = orderId;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        return parseContractResponse(context, response);
    }

    // The server answers either with a sign URL or with a QR code URL and uid
    protected Credential parseContractResponse(Context ctx, JSONObject jresp) throws JSONException {
        // A non-empty sign_url wins outright, so the QR code fields are read only when it is null
        // or empty.
        String url = optString(jresp, "sign_url");
        if (!TextUtils.isEmpty(url)) {
            return new Credential.SimpleCredential(url);
        } else {
            String qrcode_url = optString(jresp, "qrcode_url");
            String qrcode_uid = optString(jresp, "qrcode_uid");
            // Both QR values must be non-empty; a reply carrying only one of them is handled the
            // same as a reply carrying neither.
            if (!TextUtils.isEmpty(qrcode_url) && !TextUtils.isEmpty(qrcode_uid)) {
                return new Credential.FullCredential(qrcode_url, qrcode_uid);
            } else {
                // When no usable credential is present, a JSONException with the localized
                // server-error string is thrown, so callers meet it on the same path as a
                // malformed reply.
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
        // signMethod is sent as its decimal text, so 2 becomes "2".
        params.add(new SimpleNameValuePair("sign_method", String.valueOf(signMethod)));
        params.add(new SimpleNameValuePair("order_id", orderId));
        return params;
    }
}
