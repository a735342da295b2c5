package com.netease.epay.sdk.base.model;

/**
 * Fingerprint pay for the account: opened, whether the device may set it and use it.
 */
public class FingerprintDto {
    public boolean isOpenFingerprintPay;
    public boolean isCanSetFingerprintPay;
    /** Opened on this device too (its token is here), so pay may use it. */
    public boolean isCanUseFingerprintPay;
}
