package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.AccountList;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the SMS code typed for a mobile number (or, after an SMS the user sent up himself, the
 * ticket in its place). The answer's ticket logs the number in; the accounts related to the
 * number, when there are any, are offered to choose from first.
 */
public class AccountListRequest extends BaseRequest<AccountList> {
    private final String deviceId;
    private final String mobile;
    private final String smsCode;
    private final String ticket;
    private final String ursUdid;
    private final boolean bindMode;

    public AccountListRequest(String gameId, String deviceId, String channel, String mobile, String smsCode, String ticket,
                              String ursUdid, boolean bindMode) {
        super(POST, "/api/users/login/mobile/verify_sms");
        this.deviceId = deviceId;
        this.mobile = mobile;
        this.smsCode = smsCode;
        this.ticket = ticket;
        this.ursUdid = ursUdid;
        this.bindMode = bindMode;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("device_id", deviceId));
        params.add(new SimpleNameValuePair("mobile", mobile));
        if (!TextUtils.isEmpty(smsCode)) {
            params.add(new SimpleNameValuePair("sms_code", smsCode));
        }
        if (!TextUtils.isEmpty(ticket)) {
            params.add(new SimpleNameValuePair("ticket", ticket));
        }
        if (!TextUtils.isEmpty(ursUdid)) {
            params.add(new SimpleNameValuePair("urs_udid", ursUdid));
        }
        params.add(new SimpleNameValuePair("bind", bindMode ? "1" : "0"));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        AccountList list = new AccountList();
        list.ticket = getString(root, "ticket");
        list.guideText = optString(root, "guide_text");
        JSONArray related = optJSONArray(root, "related_accounts");
        for (int i = 0; related != null && i < related.length(); i++) {
            JSONObject accountJson = related.getJSONObject(i);
            list.items.add(new AccountList.RelatedAccount(optString(accountJson, "username"), getInt(accountJson, "login_type"), optString(accountJson, "relation_id")));
        }
        return list;
    }
}
