package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.SwitchAccount;

import java.util.List;

/** Whether the order may be paid from another account (can_change_account.htm), and which. */
public class SwitchAccountPermit {
    public boolean switchable;
    public boolean smsUseable;
    public String nonce;
    public List<SwitchAccount> historyAccountList;
}
