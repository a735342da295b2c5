package com.netease.epay.sdk.base.model;

/**
 * The answer to a charge SMS request: the ids the code is then checked against.
 */
public class SmsCode {
    public String chargeId;
    public String oriMerchSeq;
}
