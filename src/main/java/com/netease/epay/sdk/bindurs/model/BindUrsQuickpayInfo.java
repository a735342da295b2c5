/*
 * Holds the result of a quick-pay binding, together with its token, nonce and mobile info.
 */
package com.netease.epay.sdk.bindurs.model;

public class BindUrsQuickpayInfo {
    public boolean bindResult;
    public String nonce;
    public String token;
    public MobileAccountInfo mobileInfo;
}
