/*
 * Adds mobile-number handling to the shared mobile login record. Static helpers read and write the
 * "mobile" entry of an Account's extras, buildSmsParams adds a from_sms flag when it gets an
 * SmsSourcePayload, and buildExtras fills extras from a login response.
 */
package com.netease.mpay.config.model;

import android.text.TextUtils;

import com.netease.mpay.server.response.LoginStateResponse;

import java.util.HashMap;

public class MobilePayload extends MobileBasePayload {
    public static class SmsSourcePayload extends BaseParams {
        boolean fromSms;

        public SmsSourcePayload(LoginStateResponse loginInfo, boolean fromSms) {
            super(loginInfo);
            this.fromSms = fromSms;
        }
    }

    public static String getMobile(Account account) {
        // Only accounts of login type 7 or 14 yield a number; any other type gets null even if its
        // extras hold one.
        if(!isLoginType(account, 7)
            && !isLoginType(account, 14)) {
            return null;
        }
        return account.extras.get("mobile");
    }

    public static void setMobile(Account account, String mobile) {
        if(account == null) {
            return;
        }
        // Creates extras on demand, so the first number can be stored on an account that has none
        // yet.
        if(account.extras == null) {
            account.extras = new HashMap<>();
        }
        account.extras.put("mobile", mobile);
    }

    @Override
    protected HashMap<String, String> buildSmsParams(BaseParams baseParams) {
        HashMap<String, String> params = super.buildSmsParams(baseParams);
        if(baseParams != null && baseParams instanceof SmsSourcePayload) {
            // The flag is sent as "1" or "0"; plain BaseParams add no from_sms entry.
            params.put("from_sms", ((SmsSourcePayload) baseParams).fromSms ? "1" : "0");
        }
        return params;
    }

    // The response's nickname is stored as the mobile number.
    @Override
    protected HashMap<String, String> buildExtras(LoginStateResponse loginInfo) {
        HashMap<String, String> params = new HashMap<>();
        if(!TextUtils.isEmpty(loginInfo.nickname)) {
            params.put("mobile", loginInfo.nickname);
        }
        return params;
    }
}
