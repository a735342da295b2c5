/*
 * Carries the checkout's order and channel choice between screens: the builder constructor
 * registers the game's callback and keeps only its id, writeToBundle puts the id beside the order
 * fields, and the Intent constructor looks the callback up again by that id.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.LoginManager;
import com.netease.mpay.PaymentCallback;

/**
 * The checkout's params: the game's order, the channel the game names (payMethod; with
 * strictPayMethod no other may be chosen) and the game's PaymentCallback, kept in
 * LoginManager.paymentCallbacks under a long id, -1 meaning none.
 */
public class CallbackPaymentSource extends PayIntentParams {
    public String orderId;
    public String payMethod;
    public boolean strictPayMethod;
    public PaymentCallback paymentCallback;
    public long callbackId;

    public CallbackPaymentSource(Intent intent) {
        super(intent);
        orderId = getString(intent, IntentExtraKey.ORDER_ID);
        payMethod = getString(intent, IntentExtraKey.PAY_METHOD);
        strictPayMethod = getBoolean(intent, IntentExtraKey.STRICT_PAY_METHOD);
        callbackId = getLong(intent, IntentExtraKey.PAY_CALLBACK_ID);
        // The callback itself never goes into the bundle; an id of -1 gives null without touching
        // the registry.
        paymentCallback = callbackId == -1 ? null : LoginManager.getInstance().paymentCallbacks.get(callbackId);
    }

    public CallbackPaymentSource(AccountParams source, String uid, String orderId, String payMethod, boolean strictPayMethod, PaymentCallback callback) {
        // A checkout is never a direct pay, so the channel pages opened from it keep the way back
        // to the list.
        super(source, uid, false);
        this.orderId = orderId;
        this.payMethod = payMethod;
        this.strictPayMethod = strictPayMethod;
        this.paymentCallback = callback;
        callbackId = callback == null ? -1 : LoginManager.getInstance().paymentCallbacks.register(callback);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.ORDER_ID, orderId);
        put(bundle, IntentExtraKey.PAY_METHOD, payMethod);
        put(bundle, IntentExtraKey.STRICT_PAY_METHOD, strictPayMethod);
        // With no callback, the id key is left out entirely.
        if (callbackId != -1) {
            put(bundle, IntentExtraKey.PAY_CALLBACK_ID, callbackId);
        }
    }
}
