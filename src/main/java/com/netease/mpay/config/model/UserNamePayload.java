/*
 * Adds user-name handling to the shared mobile login record. The name lives in an Account's extras
 * under one fixed key that getUserName, setUserName and buildExtras all share.
 */
package com.netease.mpay.config.model;

import android.text.TextUtils;

import com.netease.mpay.server.response.LoginStateResponse;

import java.util.HashMap;

public class UserNamePayload extends MobileBasePayload {
    public static String getUserName(Account account) {
        // Only login type 1 yields a name; every other type gets null.
        if(isLoginType(account, 1)) {
            return account.extras.get("");
        }

        return null;
    }

    public static void setUserName(Account account, String userName) {
        if(account == null) {
            return;
        }
        if(account.extras == null) {
            account.extras = new HashMap<>();
        }
        account.extras.put("", userName);
    }

    @Override
    protected HashMap<String, String> buildExtras(LoginStateResponse loginInfo) {
        // Starts from the parent's extras and adds the nickname only when it is non-empty.
        HashMap<String ,String> params = super.buildExtras(loginInfo);
        if(!TextUtils.isEmpty(loginInfo.nickname)) {
            params.put("", loginInfo.nickname);
        }
        return params;
    }
}
