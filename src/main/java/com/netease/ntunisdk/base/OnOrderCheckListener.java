package com.netease.ntunisdk.base;

/**
 * Told when an order's check is over; the order carries its status.
 */
public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo orderInfo);
}
