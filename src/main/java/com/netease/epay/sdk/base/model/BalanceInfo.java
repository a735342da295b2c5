package com.netease.epay.sdk.base.model;

/**
 * The wallet balance: amount, whether it can pay ("1"/"true") and why not.
 */
public class BalanceInfo {
    public String amount;
    public String useable;
    public String msg;
    public String certificateUrl;
}
