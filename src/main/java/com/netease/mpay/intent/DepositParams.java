package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.DepositOrder;

/**
 * The top-up channel page's params: the top-up order the server made (its channels and the
 * user's balance), the amount to top up, and the price of the game order the top-up is for
 * (empty for a plain top-up).
 */
public class DepositParams extends PayIntentParams {
    public String orderPrice;
    public String orderAmount;
    public DepositOrder depositOrder;

    public DepositParams(Intent intent) {
        super(intent);
        orderPrice = getString(intent, IntentExtraKey.DEPOSIT_ORDER_PRICE);
        orderAmount = getString(intent, IntentExtraKey.PRICE);
        depositOrder = (DepositOrder) getSerializable(intent, IntentExtraKey.DEPOSIT_ORDER_DATA);
    }

    public DepositParams(AccountParams source, String uid, String orderPrice, String orderAmount, DepositOrder depositOrder) {
        super(source, uid, false);
        this.orderPrice = orderPrice;
        this.orderAmount = orderAmount;
        this.depositOrder = depositOrder;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.DEPOSIT_ORDER_PRICE, orderPrice);
        put(bundle, IntentExtraKey.PRICE, orderAmount);
        put(bundle, IntentExtraKey.DEPOSIT_ORDER_DATA, depositOrder);
    }
}
