package com.netease.epay.sdk.base.model;

/**
 * The user's account information: the phone bound to it.
 */
public class AccountInfoDto {
    public Info accountInfo;

    public static class Info {
        public String mobile;
        public String maskMobile;
        public boolean hasShortPwd;
    }

    public String getMobile() {
        return accountInfo == null ? null : accountInfo.mobile;
    }
}
