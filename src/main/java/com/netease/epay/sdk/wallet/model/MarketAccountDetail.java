/*
 * Public-field holder with no logic, shaped like CBGAccountDetail but without its balance
 * breakdown, identity fields or help link.
 */
package com.netease.epay.sdk.wallet.model;

import com.netease.epay.sdk.base.model.FingerprintDto;

/**
 * The market wallet account.
 */
public class MarketAccountDetail {
    public String balanceAmount;
    public FingerprintDto fingerprintPermissionDto;
    public boolean hasShortPwd;
    public String maskProtectPhone;
    public boolean hasProtectPhone;
    public String h5AccountDetail;
}
