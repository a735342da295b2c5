package com.netease.epay.sdk.base_card.biz;

/** A page that goes on once the short password for the bound card is set. */
public interface IShortPwdConfig {
    void setShortPwd(String shortPwd);
}
