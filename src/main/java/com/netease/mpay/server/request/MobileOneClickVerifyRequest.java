/*
 * Builds a request to the one-click mobile login verification endpoint and turns its JSON reply
 * into an OrderDetail. buildParams supplies the form fields from the constructor values, and
 * parseResponse hands the reply root to parseLoginResult. The stored mobile is not sent; it is
 * used only to load LoginChannels when parsing.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.LoginMethodCodes;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.OrderDetail;
import com.netease.mpay.server.response.AccountList;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileOneClickVerifyRequest extends BaseRequest {

    String mobile;
    String deviceId;
    String loginType;
    String businessId;
    String desMobile;
    String ydToken;
    String accessToken;
    String ursUdid;
    boolean oneClick;

    /**
     * mobile and loginType are not sent as fields directly: mobile selects the LoginChannels
     * record, and loginType matters only when oneClick is false.
     */
    public MobileOneClickVerifyRequest(String mobile, String deviceId, String loginType, String businessId, String desMobile, String ydToken, String accessToken, String ursUdid, boolean oneClick) {
        super(1, "/api/users/login/mobile/verify_one_click");
        this.mobile = mobile;
        this.deviceId = deviceId;
        this.loginType = loginType;
        this.businessId = businessId;
        this.desMobile = desMobile;
        this.ydToken = ydToken;
        this.accessToken = accessToken;
        this.ursUdid = ursUdid;
        this.oneClick = oneClick;
    }


    /**
     * Reuses OrderDetail fields for login data: orderId holds the mobile, needConfirm the
     * registered flag, title the ticket and description the guide text.
     */
    protected OrderDetail parseLoginResult(Context context, JSONObject result) throws JSONException {
        LoginChannels channels = LoginChannels.load(context, this.mobile);

        OrderDetail detail = new OrderDetail();
        detail.orderId = getString(result, "mobile");
        detail.needConfirm = getBoolean(result, "registered");
        detail.title = getString(result, "ticket");
        detail.description = optString(result, "guide_text");

        // items starts as an empty list, so callers get an empty list rather than null when
        // related_accounts is absent.
        detail.items = new ArrayList<AccountList.RelatedAccount>();
        JSONArray items = optJSONArray(result, "related_accounts");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject accountJson = items.getJSONObject(i);
                int type = getInt(accountJson, "login_type");
                // An entry is added only when isChannelAvailable returns false for its login_type.
                if (!channels.isChannelAvailable(context, type)) {
                    detail.items.add(new AccountList.RelatedAccount(optString(accountJson, "username"), type, optString(accountJson, "relation_id")));
                }
            }
        }
        return detail;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", this.deviceId));
        params.add(new SimpleNameValuePair("business_id", this.businessId));
        params.add(new SimpleNameValuePair("des_mobile", this.desMobile));
        params.add(new SimpleNameValuePair("yd_token", this.ydToken));
        params.add(new SimpleNameValuePair("access_token", this.accessToken));
        // When oneClick is true the fixed code "6" is sent and loginType is ignored; otherwise
        // LoginMethodCodes maps loginType.
        params.add(new SimpleNameValuePair("login_for", oneClick ?
                "6" : LoginMethodCodes.toLoginFor(this.loginType)));

        // urs_udid is omitted for null or empty values, while the earlier fields are added
        // whatever their values.
        if (!TextUtils.isEmpty(this.ursUdid)) {
            params.add(new SimpleNameValuePair("urs_udid", this.ursUdid));
        }

        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        return parseLoginResult(context, root);
    }
}
