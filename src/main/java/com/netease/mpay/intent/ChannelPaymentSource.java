package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.OrderInit;

/**
 * A channel page's params: the order being paid and the channel chosen for it. The page shows a
 * back button only when it was chosen from the checkout list.
 */
public class ChannelPaymentSource extends PayIntentParams {
    public String orderId;
    public OrderInit.PayChannel payChannel;
    public boolean showBack;
    public String extra;

    public ChannelPaymentSource(Intent intent) {
        super(intent);
        orderId = getString(intent, IntentExtraKey.ORDER_ID);
        payChannel = (OrderInit.PayChannel) getParcelable(intent, IntentExtraKey.PAY_CHANNEL_DATA);
        showBack = !directPay;
    }

    public ChannelPaymentSource(AccountParams source, String uid, String orderId, OrderInit.PayChannel payChannel, boolean directPay) {
        super(source, uid, directPay);
        this.orderId = orderId;
        this.payChannel = payChannel;
        this.showBack = !directPay;
    }

    /**
     * A note from the server that goes with the order to the channel page.
     */
    public ChannelPaymentSource withExtra(String extra) {
        this.extra = extra;
        return this;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.ORDER_ID, orderId);
        put(bundle, IntentExtraKey.PAY_CHANNEL_DATA, (android.os.Parcelable) payChannel);
    }
}
