/*
 * Wraps the order returned by query_order_info.htm, whose fields are all strings; isPaySuccess is
 * its only logic.
 */
package com.netease.epay.sdk.base_pay.model;

/** An order as query_order_info.htm tells it; paid when its status is "SUCCESS". */
public class QueryOrderInfo {
    public Order order;

    public boolean isPaySuccess() {
        // A null order, or any status other than exactly "SUCCESS", counts as unpaid.
        return order != null && "SUCCESS".equals(order.orderStatus);
    }

    public static class Order {
        public String orderId;
        public String orderAmount;
        public String handFee;
        public String orderName;
        public String platformName;
        public String orderTime;
        public String behavior;
        public String userNotes;
        public String orderStatus;
        public String orderStatusDesc;
    }
}
