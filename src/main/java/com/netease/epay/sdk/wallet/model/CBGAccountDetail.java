/*
 * Public-field holder for the merchant wallet account, with no logic or checks; the balance
 * figures sit in the nested CBGBalanceInfo. Amounts are strings, and this class does no arithmetic
 * or formatting on them.
 */
package com.netease.epay.sdk.wallet.model;

import com.netease.epay.sdk.base.model.FingerprintDto;

/**
 * The merchant (game trading) wallet account.
 */
public class CBGAccountDetail {
    public CBGBalanceInfo balanceInfo;
    public FingerprintDto fingerprintPermissionDto;
    public String selfHelpUrl;
    public boolean hasShortPwd;
    public boolean identified;
    public String maskRealName;
    public String maskProtectPhone;
    public boolean hasProtectPhone;
    public String h5AccountDetail;

    public static class CBGBalanceInfo {
        public String walletAmount;
        public String withdrawAmount;
        public String inspectAmount;
        public String walletNote;
    }
}
