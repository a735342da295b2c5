/*
 * Pure data with no logic: a page fills one and reads it back to decide which rows of its order
 * table appear and with what text.
 */
package com.netease.epay.sdk.base_pay.model;

import java.math.BigDecimal;

/** What a pay page's order table shows: amounts, discounts, the pay method and account rows. */
public class PayTableShowConfig {
    public String orderAmount;
    public String realPayAmount;
    public boolean showOrderAmount;
    public boolean showDiscount;
    public int discountColor;
    public String discountDesc;
    public boolean showPrePay;
    /**
     * The only amount held as BigDecimal; the other amounts and descriptions are strings.
     */
    public BigDecimal prePayAmount;
    public String bankCardDesc;
    public String ebankCardLabel;
    public boolean showPaySelectorVisible;
    public boolean showSwitchAccount;
    public String currentAccount;
    public String switchAccountDesc;
    public boolean canSwitchAccount;
    public int switchAccountArrowRes;
    public boolean showInstallmentInfo;
    public String installmentInfo;
    public String installmentDetail;
    public String agreementUrl;
    public boolean showUnionDiscount;
    public String unionDiscountDesc;
}
