/*
 * Copies username and token into a UrsUser created with the response. getExposedData is not
 * overridden, so callers receive the response itself.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.UrsUser;
import com.netease.loginapi.library.URSBaseResponse;

import org.json.JSONObject;

/** A one-pass (carrier number) login's answer: the account. */
public class ROnePassTicketLogin extends URSBaseResponse {
    private final UrsUser account = new UrsUser();

    @Override
    protected void readData(JSONObject json) {
        // A missing key becomes an empty string, which is optString's default.
        account.username = json.optString("username");
        account.token = json.optString("token");
    }

    public UrsUser getAccount() {
        return account;
    }
}
