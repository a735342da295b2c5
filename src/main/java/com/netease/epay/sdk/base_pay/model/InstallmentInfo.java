package com.netease.epay.sdk.base_pay.model;

import java.util.List;

/** Pay by instalments: the coupons that can go with it. */
public class InstallmentInfo {
    public List<CouponInfo> couponInfos;

    public static class CouponInfo {
        public String discountId;
        public String discountName;
        public String discountAmount;
        public boolean isMark;
    }
}
