package com.netease.epay.sdk.base.model;

import java.util.List;

/** A coupon a bank offers for paying with a new card: "REALTIME", "VOUCHER" or "HONGBAO" ids. */
public class SupportCouponInfo {
    public String id;
    public String couponType;
    public String desc;
    public List<String> couponIdList;
}
