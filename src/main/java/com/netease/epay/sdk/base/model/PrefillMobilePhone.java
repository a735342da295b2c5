package com.netease.epay.sdk.base.model;

/** The phone the user last bound a card with, offered for the new card ("QuickPay" a card's). */
public class PrefillMobilePhone {
    public String mobilePhone;
    public String phoneType;
    public String quickPayId;
}
