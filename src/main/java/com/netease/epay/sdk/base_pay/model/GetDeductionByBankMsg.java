package com.netease.epay.sdk.base_pay.model;

import java.util.List;

/** What a bank's web page says the order takes off with its card: coupons, prepaid cards, and which. */
public class GetDeductionByBankMsg {
    public String couponDeductionAmount;
    public String precardDeductionAmount;
    public DeductionDetail deductionDetail;

    public static class DeductionDetail {
        public boolean hasRandomPromotion;
        public Cell promotions;
        public Cell vouchers;
        public List<Cell> hongbaos;
    }

    public static class Cell {
        public String id;
        public String amountDesc;
    }
}
