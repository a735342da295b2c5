package com.netease.mpay.config.model;

import android.text.TextUtils;

import com.netease.mpay.server.response.LoginStateResponse;

import java.util.HashMap;

/**
 * The extra values an account keeps by its login type (the mobile number of a mobile login, the
 * user name of an URS login), taken from the login answer.
 */
public abstract class MobileBasePayload {

    /**
     * What a login hands to the account it saves: the server's login answer.
     */
    public static class BaseParams {
        public final LoginStateResponse loginInfo;

        public BaseParams(LoginStateResponse loginInfo) {
            this.loginInfo = loginInfo;
        }
    }

    protected static boolean isLoginType(Account account, int loginType) {
        return account != null && account.loginType == loginType && account.extras != null;
    }

    /**
     * Whether the account logged in with a mobile number that it keeps.
     */
    public static boolean isMobileAccount(Account account) {
        return !TextUtils.isEmpty(MobilePayload.getMobile(account));
    }

    /**
     * The payload of a login type: mobile logins (7, 14) keep the number, URS logins (1) the user
     * name; other types keep nothing.
     */
    public static MobileBasePayload forLoginType(int loginType) {
        if (loginType == 7 || loginType == 14) {
            return new MobilePayload();
        }
        return loginType == 1 ? new UserNamePayload() : null;
    }

    /**
     * The extras to store for this login.
     */
    public HashMap<String, String> toExtras(BaseParams baseParams) {
        HashMap<String, String> extras = buildExtras(baseParams.loginInfo);
        extras.putAll(buildSmsParams(baseParams));
        return extras;
    }

    protected HashMap<String, String> buildSmsParams(BaseParams baseParams) {
        return new HashMap<String, String>();
    }

    protected HashMap<String, String> buildExtras(LoginStateResponse loginInfo) {
        return new HashMap<String, String>();
    }
}
