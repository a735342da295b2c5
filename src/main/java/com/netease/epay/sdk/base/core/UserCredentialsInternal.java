package com.netease.epay.sdk.base.core;

/**
 * The signed-in user the SDK acts for, as the caller gave it.
 */
public class UserCredentialsInternal {
    public enum LoginType {
        TOKEN, COOKIE, ACCOUNT, CHANNELWALLET, THIRD_PARTY, MARKET
    }

    public String loginId;
    public String loginToken;
    public String loginKey;
    public String cookie;
    public String cookieType;
    public String outerAccountId;
    public String ssn;
    LoginType loginType;

    public UserCredentialsInternal(LoginType loginType) {
        this.loginType = loginType;
    }

    public LoginType getLoginType() {
        return loginType;
    }
}
