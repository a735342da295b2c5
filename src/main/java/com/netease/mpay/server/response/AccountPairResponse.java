/*
 * Response pairing an account with a password, filled by its constructor and read through the
 * public fields.
 */
package com.netease.mpay.server.response;

public class AccountPairResponse extends BaseResponse {
    public String account, password;

    public AccountPairResponse(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
