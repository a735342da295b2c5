/*
 * Carries a sign method and an order id for retrying that order, with the interval and timeout
 * held by PollingIntent. Fields come from an Intent's extras or from the caller, and writeToBundle
 * lets the parent write its two polling values before adding these two.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.SignMethods;

public class SignMethodOrderRetryIntent extends PollingIntent {
    
    public SignMethods.SignMethod signMethod;
    
    public String orderId;

    public SignMethodOrderRetryIntent(Intent intent) {
        super(intent);
        signMethod = (SignMethods.SignMethod) getParcelable(intent, IntentExtraKey.SIGN_METHOD);
        orderId = getString(intent, IntentExtraKey.ORDER_ID);
    }

    public SignMethodOrderRetryIntent(AccountParams params, long pollingInterval, long pollingTimeout, SignMethods.SignMethod signMethod, String orderId) {
        super(params, pollingInterval, pollingTimeout);
        this.signMethod = signMethod;
        this.orderId = orderId;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        // The sign method is put without a null check, so a null one is written as well.
        put(bundle, IntentExtraKey.SIGN_METHOD, signMethod);
        put(bundle, IntentExtraKey.ORDER_ID, orderId);
    }

}
