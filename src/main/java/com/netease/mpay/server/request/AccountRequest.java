/*
 * Builds the parameters of a login call and turns its JSON answer into a LoginStateResponse.
 * buildParams first lets the subclass fill in its own fields through addCommonParams and
 * addParams, then adds the udid when one was given. parseResponse reads the user fields from a
 * nested user object, or from the root itself when there is none. device_id and reason are always
 * read from the root.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.config.model.ExitInfo;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.server.response.VerifyState;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login call: its own parameters (addParams), an account to bind the login to and the stored
 * account it is for; the server's answer becomes a LoginStateResponse.
 */
public abstract class AccountRequest extends BaseRequest<LoginStateResponse> {

    /**
     * The account a login is bound to: its user id and token.
     */
    public static class BindInfo {
        public String userId;
        public String token;

        public BindInfo(String userId, String token) {
            this.userId = userId;
            this.token = token;
        }
    }

    /**
     * Left null unless setBindInfo is called.
     */
    protected BindInfo bindAccount;
    /**
     * Fallback account name: parseResponse uses it when the answer has no account field or has it
     * as JSON null.
     */
    protected String accountId;
    /**
     * Sent as the udid parameter only when non-empty; the (method, path) constructor leaves it
     * null, so those requests send no udid from this class.
     */
    protected String udid;

    protected AccountRequest(int method, String path) {
        super(method, path);
    }

    /**
     * Always a POST; the udid given here is what buildParams adds after the subclass's own
     * parameters.
     */
    protected AccountRequest(String path, String udid) {
        super(POST, path);
        this.udid = udid;
    }

    /**
     * Returns this so the call can be chained onto the constructor, as setBindInfo does.
     */
    public AccountRequest setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }

    public AccountRequest setBindInfo(BindInfo bindInfo) {
        this.bindAccount = bindInfo;
        return this;
    }

    /**
     * The optional user fields a request asks the server to add to its answer.
     */
    public static String getOptFields() {
        // parseResponse reads each of these four names from the user object and falls back to null
        // or 0 when the server leaves one out.
        return "nickname,avatar_url,realname_verify_status,mobile_bind_status";
    }

    /**
     * Hook between buildParams and the subclass; here it only forwards to addParams, so an
     * override can add fields that come before the udid.
     */
    void addCommonParams(ArrayList<Endpoint> params) {
        addParams(params);
    }

    /**
     * Subclasses append their own fields in the order they should be sent; buildParams hands in a
     * fresh, non-null list each time.
     */
    abstract void addParams(ArrayList<Endpoint> params);

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        // Subclass fields go first, so the udid, when present, is the last entry of this list.
        addCommonParams(params);
        if (!TextUtils.isEmpty(udid)) {
            params.add(new SimpleNameValuePair("udid", udid));
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        // If a user key exists but is not an object, getJSONObject throws and the whole parse
        // fails with JSONException; if the key is absent, the root is read as the user.
        JSONObject user = root.has("user") ? getJSONObject(root, "user") : root;
        LoginStateResponse r = new LoginStateResponse();
        r.deviceId = optString(root, "device_id");
        // With accountId "a1" and the answer {"user":{"token":"t"}}, accountName is "a1" and token
        // is "t", while lastAccount stays null.
        r.accountName = optString(user, "account", accountId);
        r.lastAccount = optString(user, "last_account");
        r.token = optString(user, "token");
        r.loginType = optInt(user, "login_type", 0);
        r.nickname = optString(user, "nickname");
        r.avatarUrl = optString(user, "avatar_url");
        r.mobile = optString(user, "mobile");
        r.phoneNumber = optString(user, "phone_number");
        r.userName = optString(user, "user_name");
        r.channelName = optString(user, "channel_name");
        r.ticket = optString(user, "ticket");
        r.tipText = optString(user, "tip_text");
        r.hint = optString(user, "hint");
        r.extra = optString(user, "extra");
        // Defaults differ by field: -1 for retry_times, poll_interval and platform, 0 for the
        // other counts, so an absent value stays apart from a real 0.
        r.retryTimes = optInt(user, "retry_times", -1);
        r.errorCount = optInt(user, "error_count", 0);
        r.status = optInt(user, "status", 0);
        r.expireTime = optLong(user, "expire_time", 0L);
        r.passwordSet = optBoolean(user, "password_set");
        r.authorized = optBoolean(user, "authorized");
        r.autoLogin = optBoolean(user, "auto_login");
        r.autoRegister = optBoolean(user, "auto_register");
        r.needBind = optBoolean(user, "need_bind");
        // sms_enabled is the only flag in this method that defaults to true when missing; the
        // others default to false.
        r.smsEnabled = optBoolean(user, "sms_enabled", true);
        r.bindCount = optInt(user, "bind_count", 0);
        r.qrCode = optString(user, "qr_code");
        r.qrUrl = optString(user, "qr_url");
        r.pollInterval = optInt(user, "poll_interval", -1);
        r.uid = optString(user, "id");
        // Must come after loginType is read, because a missing server_login_type copies it:
        // login_type 3 with no server value gives serverLoginType 3.
        r.serverLoginType = optInt(user, "server_login_type", r.loginType);
        r.bindUid = optString(user, "bind_uid");
        r.clientUsername = optString(user, "client_username");
        r.linkedAccount = optString(user, "linked_account");
        r.realnameSet = optBoolean(user, "realname_set");
        r.realnameVerifyStatus = optInt(user, "realname_verify_status", 0);
        r.mobileBindStatus = optInt(user, "mobile_bind_status", 0);
        r.extAccessToken = optString(user, "ext_access_token");
        r.extInfoJson = optString(user, "ext_info");
        r.extAccountId = optString(user, "ext_account_id");
        r.platform = optInt(user, "platform", -1);
        r.needAas = optBoolean(user, "need_aas");
        r.aasForced = optBoolean(user, "aas_forced");
        r.onlineTime = optInt(user, "online_time", 0);
        r.loginChannel = optString(user, "login_channel");
        r.lastError = optString(root, "reason");
        JSONArray steps = optJSONArray(user, "verify_steps");
        // verifyState stays null when verify_steps is absent or not an array, and an empty array
        // gives an empty VerifyState; each step name is mapped through fromName in server order.
        if (steps != null) {
            r.verifyState = new VerifyState();
            for (int i = 0; i < steps.length(); i++) {
                r.verifyState.addStep(VerifyState.VerifyStep.fromName(steps.optString(i)));
            }
        }
        JSONObject realname = optJSONObject(user, "realname");
        if (realname != null) {
            // Fully qualified because this class's nested BindInfo has the same simple name; this
            // one holds the realname details.
            r.bindInfo = new com.netease.mpay.server.response.BindInfo();
            r.bindInfo.name = optString(realname, "name");
            r.bindInfo.idCard = optString(realname, "id_card");
            r.bindInfo.message = optString(realname, "message");
            r.bindInfo.url = optString(realname, "url");
        }
        JSONArray bound = optJSONArray(user, "bind_list");
        // Each element becomes a BindItem with only its name set, kept in server order; bindList
        // stays null when bind_list is missing.
        if (bound != null) {
            r.bindList = new ArrayList<ExitInfo.BindItem>();
            for (int i = 0; i < bound.length(); i++) {
                ExitInfo.BindItem item = new ExitInfo.BindItem();
                item.name = bound.optString(i);
                r.bindList.add(item);
            }
        }
        return r;
    }
}
