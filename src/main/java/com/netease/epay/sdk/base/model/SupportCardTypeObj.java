package com.netease.epay.sdk.base.model;

/** A bank and the card types ("debit", "credit") it can be bound with. */
public class SupportCardTypeObj {
    public String bankId;
    public String bankName;
    public String cardType;
}
