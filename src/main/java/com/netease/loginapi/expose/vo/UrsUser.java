package com.netease.loginapi.expose.vo;

import com.netease.loginapi.NEConfig;

/** A logged-in account as the server returns it. */
public class UrsUser {
    public String username;
    public String token;
    public LoginOptions.AccountType accountType = LoginOptions.AccountType.MOBILE;

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    /** Makes it the product's current login. */
    public void saveToSp(NEConfig config) {
        config.setAccountType(accountType);
        config.setUserName(username);
        config.setToken(token);
    }

    @Override
    public String toString() {
        return "UrsUser{username:" + username + "}";
    }
}
