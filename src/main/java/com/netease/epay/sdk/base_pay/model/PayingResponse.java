package com.netease.epay.sdk.base_pay.model;


/**
 * The answer of a pay request: what was paid and taken off, and how the password-free pay and
 * auto-renewal opened with the order went.
 */
public class PayingResponse {
    public String orderAmount;
    public String precardDeductionAmount;
    public String hongbaoAmount;
    public String promotionAmount;
    public String channelDiscountAmount;
    public BankJifenDto bankJifenDto;
    public boolean shouldShowBiometricAuthPopGuide;
    public String autoRenewalResult;
    public String meldaToStatus;
    public boolean meldaToOpenFail;
    public boolean autoRenewalOpenFail;
    public RefundPageInfo refundPageInfo;

    public String getMeldaToStatus() {
        return meldaToStatus;
    }

    public String getAutoRenewalResult() {
        return autoRenewalResult;
    }

    public boolean isMeldaToOpenFail() {
        return meldaToOpenFail;
    }

    public boolean isAutoRenewalOpenFail() {
        return autoRenewalOpenFail;
    }

    /** Where the money of an order that could not be completed goes back to. */
    public static class RefundPageInfo {
        public String bankName;
        public String cardNo;
        public String refundSec;
    }
}
