package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * What every pay screen works with: the call's source, the paying user's uid, and whether the
 * game asked for one channel directly (no checkout list to go back to).
 */
public class PayIntentParams extends BaseIntentParams {
    public String uid;
    public boolean directPay;
    /**
     * Whether the order status queries behind the page show a spinner (none asks for one: the
     * polls run while the user pays).
     */
    public boolean showLoading;

    public PayIntentParams(Intent intent) {
        super(intent);
        uid = getString(intent, IntentExtraKey.UID);
        directPay = getBoolean(intent, IntentExtraKey.IS_DIRECT_PAY);
    }

    public PayIntentParams(AccountParams source, String uid, boolean directPay) {
        super(source);
        this.uid = uid;
        this.directPay = directPay;
    }

    public PayIntentParams(PayIntentParams base) {
        super(base);
        this.uid = base.uid;
        this.directPay = base.directPay;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.UID, uid);
        put(bundle, IntentExtraKey.IS_DIRECT_PAY, directPay);
    }
}
