package com.netease.epay.sdk.card.model;

/** Whether the bank lets the account be upgraded with its card (else at least bound), and why not. */
public class UpgradeIdentityData {
    public boolean isAllowUpgrade;
    public boolean isAllowSign;
    public String unSupportDesc;
}
