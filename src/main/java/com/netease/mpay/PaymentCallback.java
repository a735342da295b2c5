package com.netease.mpay;

/**
 * The game's listener for an order paid through MpayApi.
 */
public interface PaymentCallback {
    void onFinish(int state, PaymentResult result);
}
