package com.netease.mpay.config.model;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.netease.mpay.server.response.LoginStateResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;

/**
 * An account logged in on this device for a game: who it is, its session token, how it logs in,
 * and what the login pages show and count about it.
 */
public class Account extends BaseRecord {
    public String uid;
    public String name;
    public String userName;
    public String token;
    public int loginType;
    public String channelName;
    public String mobile;
    public String lastAccount;
    public String avatarUrl;
    private String nickname;
    public String ticket;
    public String hint;
    public String tipText;
    public String extraInfo;
    public boolean autoLogin;
    public boolean passwordSet;
    public int status;
    public int errorCount;
    public int pollInterval = -1;
    public int retryTimes;
    public boolean realnameSet;
    public int realnameVerifyStatus;
    public int mobileBindStatus;
    public String extAccessToken;
    public String extInfoJson;
    public String extAccountId;
    public int platform = -1;
    public boolean needAas;
    public long lastLoginTime;
    public int loginCount;
    public int serverLoginType;
    public String bindUid;
    public String clientUsername;
    public String loginChannel;
    /** Logged in on this device (a login answered, or the account chosen or confirmed), not only remembered. */
    public boolean isLogged;
    /** Anti-addiction: the account is held to it, and its online time so far (seconds). */
    public boolean forced;
    public int onlineTime;
    public HashMap<String, String> extras = new HashMap<String, String>();
    /** How a guest account is asked to bind: 0 never, 2 on every login, else after the channel's intervals. */
    public int bindMode;
    /** The account is being deleted at the server (its login answered so); its row shows a mark. */
    public transient boolean pendingDeletion;
    /** Set from a server answer in this run, not read from the store. */
    public transient boolean fromServer;

    public Account() {
    }

    public Account(LoginStateResponse response, boolean fromServer, boolean isLogged) {
        this.uid = response.uid;
        this.serverLoginType = response.serverLoginType;
        this.bindUid = response.bindUid;
        this.clientUsername = response.clientUsername;
        this.loginChannel = response.loginChannel;
        this.realnameSet = response.realnameSet;
        this.realnameVerifyStatus = response.realnameVerifyStatus;
        this.mobileBindStatus = response.mobileBindStatus;
        this.extAccessToken = response.extAccessToken;
        this.extInfoJson = response.extInfoJson;
        this.extAccountId = response.extAccountId;
        this.platform = response.platform;
        this.needAas = response.needAas;
        this.forced = response.aasForced;
        this.onlineTime = response.onlineTime;
        this.name = response.accountName;
        this.userName = response.userName;
        this.token = response.token;
        this.loginType = response.loginType;
        this.channelName = response.channelName;
        this.mobile = response.mobile;
        this.lastAccount = response.lastAccount;
        this.avatarUrl = response.avatarUrl;
        this.nickname = response.nickname;
        this.ticket = response.ticket;
        this.hint = response.hint;
        this.tipText = response.tipText;
        this.extraInfo = response.extra;
        this.autoLogin = response.autoLogin;
        this.passwordSet = response.passwordSet;
        this.status = response.status;
        this.errorCount = response.errorCount;
        this.pollInterval = response.pollInterval;
        this.retryTimes = response.retryTimes;
        this.bindMode = response.bindCount;
        this.fromServer = fromServer;
        this.isLogged = isLogged;
    }

    /**
     * The nickname; with fallback, the login name where no nickname is set.
     */
    public String getNickname(boolean raw) {
        if (raw || !TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        return name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Whether a login came through a login channel the server named (its platform was checked
     * there); the login page checks the platform of the others.
     */
    public static boolean isLoginChannelValid(String loginChannel) {
        return !TextUtils.isEmpty(loginChannel);
    }

    /**
     * Keeps the extras its login type stores from this login's answer.
     */
    public void applyParams(MobileBasePayload.BaseParams baseParams) {
        MobileBasePayload payload = MobileBasePayload.forLoginType(loginType);
        if (payload != null && baseParams != null && baseParams.loginInfo != null) {
            if (extras == null) {
                extras = new HashMap<String, String>();
            }
            extras.putAll(payload.toExtras(baseParams));
        }
    }

    /**
     * When this account last logged in here, as a date and time to show; empty when never.
     */
    public String getLastLoginTime(Context context) {
        if (lastLoginTime <= 0) {
            return "";
        }
        Date time = new Date(lastLoginTime);
        return DateFormat.getDateFormat(context).format(time) + " " + DateFormat.getTimeFormat(context).format(time);
    }

    /**
     * The account as JSON for a login request: who it is and how it logs in; withToken adds its
     * session token.
     */
    public JSONObject toJson(boolean withToken) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", uid).put("account", name).put("user_name", userName).put("login_type", loginType)
                    .put("channel_name", channelName).put("mobile", mobile).put("extra", extraInfo);
            if (withToken) {
                json.put("token", token);
            }
        } catch (JSONException e) {
            // only strings and numbers go in
        }
        return json;
    }

    @Override
    void save(HashMap<String, String> map) {
        putString(map, "0", uid);
        putString(map, "1", name);
        putString(map, "2", userName);
        putString(map, "3", token);
        putInt(map, "4", loginType);
        putString(map, "5", channelName);
        putString(map, "6", mobile);
        putString(map, "7", lastAccount);
        putString(map, "8", avatarUrl);
        putString(map, "9", nickname);
        putString(map, "10", ticket);
        putString(map, "11", hint);
        putString(map, "12", tipText);
        putString(map, "13", extraInfo);
        putBoolean(map, "14", autoLogin);
        putBoolean(map, "15", passwordSet);
        putInt(map, "16", status);
        putInt(map, "17", errorCount);
        putInt(map, "18", pollInterval);
        putInt(map, "19", retryTimes);
        putBoolean(map, "20", realnameSet);
        putInt(map, "21", realnameVerifyStatus);
        putInt(map, "22", mobileBindStatus);
        putString(map, "23", extAccessToken);
        putString(map, "24", extInfoJson);
        putString(map, "25", extAccountId);
        putInt(map, "26", platform);
        putBoolean(map, "27", needAas);
        putLong(map, "28", lastLoginTime);
        putInt(map, "29", loginCount);
        putInt(map, "30", serverLoginType);
        putString(map, "31", bindUid);
        putString(map, "32", clientUsername);
        putString(map, "33", loginChannel);
        putBoolean(map, "34", isLogged);
        putBoolean(map, "35", forced);
        putInt(map, "36", onlineTime);
        putInt(map, "37", bindMode);
        if (extras != null) {
            for (String key : extras.keySet()) {
                putString(map, "x." + key, extras.get(key));
            }
        }
    }

    @Override
    void load(HashMap<String, String> map, ConfigLoader.LoadParams params) {
        uid = getString(map, "0");
        name = getString(map, "1");
        userName = getString(map, "2");
        token = getString(map, "3");
        loginType = getInt(map, "4", 0);
        channelName = getString(map, "5");
        mobile = getString(map, "6");
        lastAccount = getString(map, "7");
        avatarUrl = getString(map, "8");
        nickname = getString(map, "9");
        ticket = getString(map, "10");
        hint = getString(map, "11");
        tipText = getString(map, "12");
        extraInfo = getString(map, "13");
        autoLogin = getBoolean(map, "14");
        passwordSet = getBoolean(map, "15");
        status = getInt(map, "16", 0);
        errorCount = getInt(map, "17", 0);
        pollInterval = getInt(map, "18", -1);
        retryTimes = getInt(map, "19", 0);
        realnameSet = getBoolean(map, "20");
        realnameVerifyStatus = getInt(map, "21", 0);
        mobileBindStatus = getInt(map, "22", 0);
        extAccessToken = getString(map, "23");
        extInfoJson = getString(map, "24");
        extAccountId = getString(map, "25");
        platform = getInt(map, "26", -1);
        needAas = getBoolean(map, "27");
        lastLoginTime = getLong(map, "28", 0L);
        loginCount = getInt(map, "29", 0);
        serverLoginType = getInt(map, "30", 0);
        bindUid = getString(map, "31");
        clientUsername = getString(map, "32");
        loginChannel = getString(map, "33");
        isLogged = getBoolean(map, "34");
        forced = getBoolean(map, "35");
        onlineTime = getInt(map, "36", 0);
        bindMode = getInt(map, "37", 0);
        extras = new HashMap<String, String>();
        for (String key : map.keySet()) {
            if (key.startsWith("x.")) {
                extras.put(key.substring(2), map.get(key));
            }
        }
    }
}
