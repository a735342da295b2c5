package com.netease.ntunisdk.base;

/**
 * An order the game hands to the channels.
 */
public class OrderInfo {
    private final String productId;

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
