package com.netease.epay.sdk.base.event;

/** What the card pages end with: the card bound, its phone, and whether the short password was set. */
public class CardActivityEvent {
    public String quickPayId;
    public String mobilePhone;
    public boolean isSetPsw;
}
