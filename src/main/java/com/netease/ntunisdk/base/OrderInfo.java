/*
 * A mutable order record passed by reference. The product id is fixed at construction; every other
 * string starts as "" rather than null, count starts at 1 and status at 0. A channel's checkOrder
 * writes status and error reason back into the same object, and the web-order listener receives
 * that object, so callers read results from the instance they passed in.
 */
package com.netease.ntunisdk.base;

/**
 * An order the game hands to the channels, and what its check found (status 3: failed).
 */
public class OrderInfo {
    /**
     * The only value the constructor needs, and it cannot change afterwards.
     */
    private final String productId;
    private String productName = "";
    private String orderId = "";
    private String orderDesc = "";
    private String orderCurrency = "";
    private String orderErrReason = "";
    private String qrCodeParams = "";
    private String uid = "";
    private String aid = "";
    private String serverId = "";
    private String userName = "";
    private String jfExtInfo = "";
    /**
     * One unit unless the caller sets another count.
     */
    private int count = 1;
    /**
     * Stays 0 until a check sets it; the main channel's check sets 3 when no pay channel exists.
     */
    private int orderStatus;
    /**
     * When true, the main channel's check also reports the order to the web-order listener;
     * otherwise only the object itself changes.
     */
    private boolean isWebPayment;

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderErrReason() {
        return orderErrReason;
    }

    public void setOrderErrReason(String orderErrReason) {
        this.orderErrReason = orderErrReason;
    }

    public boolean isWebPayment() {
        return isWebPayment;
    }

    public void setIsWebPayment(boolean isWebPayment) {
        this.isWebPayment = isWebPayment;
    }

    public void setQrCodeParams(String qrCodeParams) {
        this.qrCodeParams = qrCodeParams;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getJfExtInfo() {
        return jfExtInfo;
    }

    public void setJfExtInfo(String jfExtInfo) {
        this.jfExtInfo = jfExtInfo;
    }
}
