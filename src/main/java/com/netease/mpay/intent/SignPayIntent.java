package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.LoginManager;
import com.netease.mpay.PaymentCallback;

/**
 * The sign-and-pay page's params: the sign token (used as the order id) and the game's
 * PaymentCallback, kept in LoginManager.paymentCallbacks under a long id, -1 meaning none.
 */
public class SignPayIntent extends BaseIntentParams {
    public String signToken;
    public PaymentCallback callback;

    public SignPayIntent(Intent intent) {
        super(intent);
        signToken = getString(intent, IntentExtraKey.TOKEN);
        long callbackId = getLong(intent, IntentExtraKey.PAY_CALLBACK_ID);
        callback = callbackId == -1 ? null : LoginManager.getInstance().paymentCallbacks.get(callbackId);
    }
}
