package com.netease.epay.sdk.base.model;

/** An account of the user's the cashier can switch to, and whether it can pay. */
public class SwitchAccount {
    public String accountId;
    public String account;
    public boolean useable;
}
