/*
 * Three private strings with getters and no setters; the class itself never assigns them, so they
 * stay null unless filled from outside.
 */
package com.netease.epay.sdk.base_pay.model;

/** Bank points that paid part of the order. */
public class BankJifenDto {
    private String bankNickName;
    private String deductionAmount;
    private String bankJifenAmount;

    public String getBankNickName() {
        return bankNickName;
    }

    public String getBankJifenAmount() {
        return bankJifenAmount;
    }

    public String getDeductionAmount() {
        return deductionAmount;
    }
}
