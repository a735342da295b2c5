/*
 * Carries an order payment request: referrer code, order id, price, an optional balance and an
 * optional PaymentCallback kept by id in LoginManager's paymentCallbacks. It is built in code,
 * optionally chained with setCallback, then written with writeToBundle; the Intent constructor on
 * the next screen reads the same keys and looks the callback up again.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.LoginManager;
import com.netease.mpay.PaymentCallback;

public class OrderPayParams extends PayIntentParams {
    public int refer;
    public String orderId;
    public String price;
    public Integer balance;
    /** The game's PaymentCallback of a top-up it started (MpayApi.prepayNeteaseCoin), kept in LoginManager.paymentCallbacks; -1 none. */
    public PaymentCallback paymentCallback;
    private long callbackId = -1;

    public OrderPayParams(Intent intent) {
        super(intent);

        refer = getInt(intent, IntentExtraKey.REFER);
        orderId = getString(intent, IntentExtraKey.ORDER_ID);
        price = getString(intent, IntentExtraKey.PRICE);
        balance = getInt(intent, IntentExtraKey.BALANCE);
        // A negative balance read from the intent means none and is held as null; writeToBundle
        // skips a null balance.
        if (balance < 0) {
            balance = null;
        }
        callbackId = getLong(intent, IntentExtraKey.PAY_CALLBACK_ID);
        paymentCallback = callbackId == -1 ? null : LoginManager.getInstance().paymentCallbacks.get(callbackId);
    }

    /**
     * Leaves callbackId at -1 until setCallback is called.
     */
    public OrderPayParams(BaseIntentParams.AccountParams callStatParams, String token, int refer, String orderId, String price, Integer balance) {
        super(callStatParams, token, true);
        this.refer = refer;
        this.orderId = orderId;
        this.price = price;
        this.balance = balance;
    }

    public OrderPayParams setCallback(PaymentCallback callback) {
        paymentCallback = callback;
        // Returns this so it can be chained onto the constructor; each non-null call registers the
        // callback again and keeps the latest id.
        callbackId = callback == null ? -1 : LoginManager.getInstance().paymentCallbacks.register(callback);
        return this;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.REFER, refer);
        // Empty or null order id and price are left out rather than written as empty strings.
        if (!TextUtils.isEmpty(orderId)) {
            put(bundle, IntentExtraKey.ORDER_ID, orderId);
        }
        if (!TextUtils.isEmpty(price)) {
            put(bundle, IntentExtraKey.PRICE, price);
        }
        if (balance != null) {
            put(bundle, IntentExtraKey.BALANCE, balance.intValue());
        }
        if (callbackId != -1) {
            put(bundle, IntentExtraKey.PAY_CALLBACK_ID, callbackId);
        }
    }
}
