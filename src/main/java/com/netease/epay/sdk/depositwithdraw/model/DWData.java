/*
 * Holds the deposit/withdraw session's limits and note in static fields, shared by every screen of
 * the flow.
 */
package com.netease.epay.sdk.depositwithdraw.model;

import java.math.BigDecimal;

/**
 * The deposit/withdraw session: limits and note from the card list answer.
 */
public class DWData {
    public static String note;
    public static BigDecimal minAmount;
    public static BigDecimal canWithdrawAmount;
    public static BigDecimal limitPerDeal;
    public static BigDecimal withdrawHandFee;
    public static String validateType;

    /**
     * Sets all six fields back to null, so values from an earlier session do not carry into the
     * next one.
     */
    public static void initData() {
        note = null;
        minAmount = null;
        canWithdrawAmount = null;
        limitPerDeal = null;
        withdrawHandFee = null;
        validateType = null;
    }
}
