/*
 * Builds a UrsUser only when the JSON has a token, and exposes it both on success and as a
 * refusal's data.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.UrsUser;
import com.netease.loginapi.library.URSBaseResponse;

import org.json.JSONObject;

/** A phone login's answer: the account logged in. */
public class RMobileAccountWrap extends URSBaseResponse {
    private UrsUser mobileAccount;

    @Override
    protected void readData(JSONObject json) {
        // Without "token", mobileAccount stays null, so both getters return null.
        if (json.has("token")) {
            mobileAccount = new UrsUser();
            mobileAccount.username = json.optString("username");
            mobileAccount.token = json.optString("token");
        }
    }

    public UrsUser getMobileAccount() {
        return mobileAccount;
    }

    @Override
    public Object getExposedData(boolean success) {
        return mobileAccount;
    }
}
