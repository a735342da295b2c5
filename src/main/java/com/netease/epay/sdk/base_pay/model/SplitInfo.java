package com.netease.epay.sdk.base_pay.model;

/** The order is to be paid in parts (split pay), as the server marks it. */
public class SplitInfo {
    public String orderId;
}
