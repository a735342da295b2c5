/*
 * Describes a payment order to hand to another component: pay channel, order id, game name and
 * product name, plus the polling interval and timeout kept by PollingIntent. Values come from an
 * Intent's extras or from the caller, and writeToBundle stores the parent's polling values first
 * and then these four fields.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.OrderInit;

public class PayOrderIntent extends PollingIntent {
    
    public OrderInit.PayChannel channel;
    
    public String orderId;
    
    public String gameName;
    
    public String productName;
    
    
    public PayOrderIntent(Intent intent) {
        super(intent);
        // The channel is read back through the serializable getter and cast to
        // OrderInit.PayChannel.
        channel = (OrderInit.PayChannel) getSerializable(intent, IntentExtraKey.CHANNEL);
        orderId = getString(intent, IntentExtraKey.ORDER_ID);
        gameName = getString(intent, IntentExtraKey.GAME_NAME);
        productName = getString(intent, IntentExtraKey.PRODUCT_NAME);
    }

    public PayOrderIntent(AccountParams params, long pollingInterval, long pollingTimeout, OrderInit.PayChannel channel, String orderId, String gameName, String productName) {
        // The parent stores interval and timeout; only the four order fields are set here.
        super(params, pollingInterval, pollingTimeout);
        this.channel = channel;
        this.orderId = orderId;
        this.gameName = gameName;
        this.productName = productName;
    }


    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);

        put(bundle, IntentExtraKey.CHANNEL, (android.os.Parcelable) channel);
        put(bundle, IntentExtraKey.ORDER_ID, orderId);
        put(bundle, IntentExtraKey.GAME_NAME, gameName);
        put(bundle, IntentExtraKey.PRODUCT_NAME, productName);
    }

}
