package com.netease.epay.sdk.base.model;

/** The answer of sending a bind card's SMS code: the ids the code is checked under. */
public class AddCardInfo {
    public String quickPayId;
    public String chargeId;
    public String attach;
}
