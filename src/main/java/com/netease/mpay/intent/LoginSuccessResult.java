/*
 * Carries a logged-in account back to the caller under result code 1002. It is filled from a
 * stored Account, a LoginStateResponse from the server, or the Intent a finished screen returned;
 * all three funnel into the private positional constructor, and putResultExtras writes every field
 * under the same RESULT_ keys the Intent constructor reads, so a result survives a round trip
 * between activities.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.response.LoginStateResponse;

public class LoginSuccessResult extends ActivityResultHandler {

    /**
     * Supplied by the caller of the Account and LoginStateResponse constructors rather than taken
     * from the account.
     */
    public String deviceId;
    public String uid;
    public String token;
    public int loginType;
    public int serverLoginType;
    public String bindUid;
    public String clientUsername;
    public String nickname;
    public String avatarUrl;
    /**
     * Held as isRealnameSet but written and read under RESULT_REALNAME_SET.
     */
    public boolean isRealnameSet;
    public int realnameVerifyStatus;
    public int mobileBindStatus;
    public String extAccessToken;
    public String extInfoJson;
    public String extAccountId;
    public int platform;
    /**
     * True only when read from an Intent carrying it; the Account and LoginStateResponse
     * constructors always pass false.
     */
    public boolean isUsed;
    public boolean needAas;
    public String loginChannel;

    /**
     * Reads each field with BaseIntentParams helpers; every key here must match the one
     * putResultExtras writes for the same field, or that value is lost in transit.
     */
    protected LoginSuccessResult(Intent intent) {
        this(BaseIntentParams.getString(intent, IntentExtraKey.RESULT_DEV_ID),
                BaseIntentParams.getString(intent, IntentExtraKey.RESULT_UID),
                BaseIntentParams.getString(intent, IntentExtraKey.RESULT_TOKEN),
                BaseIntentParams.getInt(intent, IntentExtraKey.RESULT_LOGIN_TYPE),
                BaseIntentParams.getInt(intent, IntentExtraKey.RESULT_SERVER_LOGIN_TYPE),
                BaseIntentParams.getString(intent, IntentExtraKey.RESULT_BIND_UID),
                BaseIntentParams.getString(intent, IntentExtraKey.RESULT_CLIENT_USERNAME),
                BaseIntentParams.getString(intent, IntentExtraKey.RESULT_NICKNAME),
                BaseIntentParams.getString(intent, IntentExtraKey.RESULT_AVATAR_URL),
                BaseIntentParams.getBoolean(intent, IntentExtraKey.RESULT_REALNAME_SET),
                BaseIntentParams.getInt(intent, IntentExtraKey.RESULT_REALNAME_VERIFY_STATUS),
                BaseIntentParams.getInt(intent, IntentExtraKey.RESULT_MOBILE_BIND_STATUS),
                BaseIntentParams.getString(intent, IntentExtraKey.RESULT_EXT_ACCESS_TOKEN),
                BaseIntentParams.getString(intent, IntentExtraKey.RESULT_EXT_INFO_JSON),
                BaseIntentParams.getString(intent, IntentExtraKey.RESULT_EXT_ACCOUNT_ID),
                BaseIntentParams.getInt(intent, IntentExtraKey.RESULT_PLATFORM),
                BaseIntentParams.getBoolean(intent, IntentExtraKey.RESULT_IS_USED),
                BaseIntentParams.getBoolean(intent, IntentExtraKey.RESULT_NEED_AAS),
                BaseIntentParams.getString(intent, IntentExtraKey.RESULT_LOGIN_CHANNEL));
    }

    /**
     * Copies the stored account, taking the nickname through getNickname(true) rather than a raw
     * field, and sets isUsed to false.
     */
    public LoginSuccessResult(String deviceId, Account account) {
        this(deviceId, account.uid, account.token, account.loginType, account.serverLoginType, account.bindUid, account.clientUsername, account.getNickname(true), account.avatarUrl
                , account.realnameSet, account.realnameVerifyStatus, account.mobileBindStatus, account.extAccessToken, account.extInfoJson, account.extAccountId, account.platform, false, account.needAas, account.loginChannel);
    }

    /**
     * Same mapping as the Account constructor but from a server login response, whose nickname is
     * copied as is; isUsed is again false.
     */
    public LoginSuccessResult(String deviceId, LoginStateResponse response) {
        this(deviceId, response.uid, response.token, response.loginType, response.serverLoginType, response.bindUid, response.clientUsername, response.nickname, response.avatarUrl
                , response.realnameSet, response.realnameVerifyStatus, response.mobileBindStatus, response.extAccessToken, response.extInfoJson, response.extAccountId, response.platform, false, response.needAas, response.loginChannel);
    }

    /**
     * All nineteen arguments are positional (eleven Strings, five ints, three booleans), so
     * swapping two of one type still compiles; keep the three calling constructors in the same
     * order as this list.
     */
    private LoginSuccessResult(String deviceId, String uid, String token, int loginType, int serverLoginType, String bindUid, String clientUsername, String nickname, String avatarUrl, boolean realNameSet, int realNameVerifyStatus, int mobileBindStatus, String extAccessToken, String extInfoJson, String extAccountId, int platform, boolean isUsed, boolean needAas, String loginChannel) {
        // Every instance reports result code 1002, the request code fromRequestCode maps to this
        // class.
        super(1002);
        this.deviceId = deviceId;
        this.uid = uid;
        this.token = token;
        this.loginType = loginType;
        this.serverLoginType = serverLoginType;
        this.bindUid = bindUid;
        this.clientUsername = clientUsername;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        isRealnameSet = realNameSet;
        this.realnameVerifyStatus = realNameVerifyStatus;
        this.mobileBindStatus = mobileBindStatus;
        this.extAccessToken = extAccessToken;
        this.extInfoJson = extInfoJson;
        this.extAccountId = extAccountId;
        this.platform = platform;
        this.isUsed = isUsed;
        this.needAas = needAas;
        this.loginChannel = loginChannel;
    }

    @Override
    void putResultExtras(Bundle bundle) {
        // Writes all nineteen fields with no null checks, unlike PayResult, which skips empty
        // values; the order of the puts does not matter since each key is distinct.
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_DEV_ID, deviceId);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_UID, uid);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_TOKEN, token);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_LOGIN_TYPE, loginType);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_SERVER_LOGIN_TYPE, serverLoginType);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_BIND_UID, bindUid);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_CLIENT_USERNAME, clientUsername);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_NICKNAME, nickname);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_AVATAR_URL, avatarUrl);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_REALNAME_SET, isRealnameSet);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_REALNAME_VERIFY_STATUS, realnameVerifyStatus);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_MOBILE_BIND_STATUS, mobileBindStatus);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_EXT_ACCESS_TOKEN, extAccessToken);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_EXT_INFO_JSON, extInfoJson);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_EXT_ACCOUNT_ID, extAccountId);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_PLATFORM, platform);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_IS_USED, isUsed);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_NEED_AAS, needAas);
        BaseIntentParams.put(bundle, IntentExtraKey.RESULT_LOGIN_CHANNEL, loginChannel);
    }
}
