/*
 * Holds the state the pay-result page needs and hands it on: it is built from a channel page's
 * params or from deposit params, filled in with the chainable setters (each returns this),
 * flattened by writeToBundle and rebuilt by the Intent constructor. Enum fields travel as
 * ordinals, and the pending channel page's params travel as a nested bundle, so the result page
 * can later rebuild a ChannelPaymentSource to open.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PaymentResult;

/**
 * The pay-result page's params: the order whose status is polled, what the channel page last
 * said about it, what to show (product, price, channel), and, when the channel page is still to
 * be opened, its screen and params (pendingPayChannel, pendingPayOrder). A top-up (deposit) order
 * is queried as such.
 */
public class ChannelOrderSource extends PayIntentParams {
    public String orderId;
    /**
     * Stays -1 until setResult or the Intent constructor gives a status.
     */
    public int payStatus = -1;
    public PaymentResult paymentResult;
    public String reason;
    public String channelType;
    public String productName;
    public String price;
    public boolean shortQuery;
    public boolean isDeposit;
    public Integer balance;
    public String qrCodePayMessage;
    public ActivityLauncher.ActivityType pendingPayChannel;
    public ChannelPaymentSource pendingPayOrder;

    /**
     * Reverses writeToBundle: each key written there is read back here under the same name.
     */
    public ChannelOrderSource(Intent intent) {
        super(intent);
        orderId = getString(intent, IntentExtraKey.ORDER_ID);
        payStatus = getInt(intent, IntentExtraKey.PAY_STATUS);
        int result = getInt(intent, IntentExtraKey.PAYMENT_RESULT);
        // Any stored int outside 0..values().length-1 gives null instead of an
        // ArrayIndexOutOfBoundsException; for example, -1 gives null.
        paymentResult = result >= 0 && result < PaymentResult.values().length ? PaymentResult.values()[result] : null;
        reason = getString(intent, IntentExtraKey.REASON);
        // The channel shares the PAY_METHOD key with the checkout's payMethod.
        channelType = getString(intent, IntentExtraKey.PAY_METHOD);
        productName = getString(intent, IntentExtraKey.PRODUCT_NAME);
        price = getString(intent, IntentExtraKey.PRICE);
        shortQuery = getBoolean(intent, IntentExtraKey.SHORT_QUERY);
        isDeposit = getBoolean(intent, IntentExtraKey.IS_DEPOSIT);
        int balanceValue = getInt(intent, IntentExtraKey.BALANCE);
        // A negative value reads as no known balance, while 0 stays a real zero balance;
        // writeToBundle leaves the key out when balance is null.
        balance = balanceValue < 0 ? null : balanceValue;
        qrCodePayMessage = getString(intent, IntentExtraKey.EXT_QR_CODE_PAY_MESSAGE);
        int target = getInt(intent, IntentExtraKey.PAY_TARGET);
        ActivityLauncher.ActivityType[] types = ActivityLauncher.ActivityType.values();
        // The same bounds check as for paymentResult, here against the ActivityType list.
        pendingPayChannel = target >= 0 && target < types.length ? types[target] : null;
        Bundle order = (Bundle) getExtra(intent, IntentExtraKey.PAY_TARGET_ORDER);
        // The nested bundle is wrapped in a fresh Intent because ChannelPaymentSource reads its
        // params only from an Intent.
        pendingPayOrder = order == null ? null : new ChannelPaymentSource(new Intent().putExtras(order));
    }

    /**
     * A top-up order (the deposit pages' params) is queried as a deposit; an order paid after a
     * top-up keeps the balance it had.
     */
    public ChannelOrderSource(PayIntentParams base) {
        super(base);
        // A DepositParams base only sets isDeposit; orderId stays null until setOrderId is called,
        // and price and balance are copied only from an OrderPayParams.
        isDeposit = base instanceof DepositParams || base instanceof OrderPayParams;
        if (base instanceof OrderPayParams) {
            orderId = ((OrderPayParams) base).orderId;
            price = ((OrderPayParams) base).price;
            balance = ((OrderPayParams) base).balance;
        }
    }

    public ChannelOrderSource setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public ChannelOrderSource setResult(int payStatus, PaymentResult paymentResult, String reason) {
        this.payStatus = payStatus;
        this.paymentResult = paymentResult;
        this.reason = reason;
        return this;
    }

    public ChannelOrderSource setChannelType(String channelType) {
        this.channelType = channelType;
        return this;
    }

    /**
     * What the result page shows; shortQuery stops the polling after the first answer.
     */
    public ChannelOrderSource setOrderInfo(String productName, String price, String channelType, boolean shortQuery) {
        this.productName = productName;
        this.price = price;
        // Overwrites any channel that setChannelType gave; the last call wins.
        this.channelType = channelType;
        this.shortQuery = shortQuery;
        return this;
    }

    /**
     * The user's balance after a top-up.
     */
    public ChannelOrderSource withBalance(Integer balance) {
        this.balance = balance;
        return this;
    }

    public ChannelOrderSource withMessage(String qrCodePayMessage) {
        this.qrCodePayMessage = qrCodePayMessage;
        return this;
    }

    /**
     * The channel page the result page opens first, with its params.
     */
    public ChannelOrderSource setTarget(ActivityLauncher.ActivityType payChannel, ChannelPaymentSource payOrder) {
        this.pendingPayChannel = payChannel;
        this.pendingPayOrder = payOrder;
        return this;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.ORDER_ID, orderId);
        put(bundle, IntentExtraKey.PAY_STATUS, payStatus);
        if (paymentResult != null) {
            // Stored as an ordinal, so writer and reader must share the same PaymentResult order.
            put(bundle, IntentExtraKey.PAYMENT_RESULT, paymentResult.ordinal());
        }
        put(bundle, IntentExtraKey.REASON, reason);
        put(bundle, IntentExtraKey.PAY_METHOD, channelType);
        put(bundle, IntentExtraKey.PRODUCT_NAME, productName);
        put(bundle, IntentExtraKey.PRICE, price);
        put(bundle, IntentExtraKey.SHORT_QUERY, shortQuery);
        put(bundle, IntentExtraKey.IS_DEPOSIT, isDeposit);
        if (balance != null) {
            put(bundle, IntentExtraKey.BALANCE, balance.intValue());
        }
        put(bundle, IntentExtraKey.EXT_QR_CODE_PAY_MESSAGE, qrCodePayMessage);
        // A target is written only as a pair; a channel without params, or params without a
        // channel, is not written at all.
        if (pendingPayChannel != null && pendingPayOrder != null) {
            put(bundle, IntentExtraKey.PAY_TARGET, pendingPayChannel.ordinal());
            put(bundle, IntentExtraKey.PAY_TARGET_ORDER, pendingPayOrder.toBundle());
        }
    }
}
