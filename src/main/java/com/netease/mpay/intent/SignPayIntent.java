package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.LoginManager;
import com.netease.mpay.PaymentCallback;

/**
 * The sign-and-pay page's params: the sign token (used as the order id) and the game's
 * PaymentCallback, kept in LoginManager.paymentCallbacks under a long id, -1 meaning none.
 */
public class SignPayIntent extends BaseIntentParams {
    public String signToken;
    public PaymentCallback callback;
    public long callbackId;

    public SignPayIntent(Intent intent) {
        super(intent);
        signToken = getString(intent, IntentExtraKey.TOKEN);
        callbackId = getLong(intent, IntentExtraKey.PAY_CALLBACK_ID);
        callback = callbackId == -1 ? null : LoginManager.getInstance().paymentCallbacks.get(callbackId);
    }

    public SignPayIntent(AccountParams source, String signToken, PaymentCallback callback) {
        super(source);
        this.signToken = signToken;
        this.callback = callback;
        callbackId = callback == null ? -1 : LoginManager.getInstance().paymentCallbacks.register(callback);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        put(bundle, IntentExtraKey.TOKEN, signToken);
        if (callbackId != -1) {
            put(bundle, IntentExtraKey.PAY_CALLBACK_ID, callbackId);
        }
    }
}
