/*
 * A plain data holder with no logic: the balance and fingerprint permission nest as their own
 * types, and the two counts arrive as strings, not numbers.
 */
package com.netease.epay.sdk.base.model;

/**
 * The wallet account as main.htm gives it.
 */
public class AccountDetail {
    public BalanceInfo balanceInfo;
    public FingerprintDto fingerprintPermissionDto;
    public String cardCount;
    public String hongbaoCount;
    public boolean isAllowCharge;
    public String couponMainUrl;
    public boolean hasShortPwd;
    public String maskProtectPhone;
    public boolean hasProtectPhone;
    public boolean hasPassProtectCard;
    public boolean hasGeneralToken;
    public boolean isFreePassProtect;
    public boolean showProtectPhone;
    public String h5AccountDetail;
}
