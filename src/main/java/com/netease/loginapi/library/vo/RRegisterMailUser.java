/*
 * Copies username, ssn and token into a URSMailAccount, which is typed EMAIL, and exposes that
 * account on both success and refusal.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.loginapi.library.URSBaseResponse;

import org.json.JSONObject;

/** A mail registration's answer: the new mail account. */
public class RRegisterMailUser extends URSBaseResponse {
    private final URSMailAccount account = new URSMailAccount();

    @Override
    protected void readData(JSONObject json) {
        // A missing key becomes an empty string.
        account.username = json.optString("username");
        account.ssn = json.optString("ssn");
        account.token = json.optString("token");
    }

    @Override
    public Object getExposedData(boolean success) {
        return account;
    }
}
