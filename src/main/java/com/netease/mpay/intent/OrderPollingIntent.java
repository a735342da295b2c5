/*
 * Holds what is needed to poll an order: its id, an optional sign method, and the polling interval
 * and timeout. The Intent constructor reads each value from extras under fixed keys, the other
 * constructor takes them from the caller, and writeToBundle writes them back under the same keys
 * the Intent constructor reads.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.server.response.SignMethods;

public class OrderPollingIntent extends BaseIntentParams {
    
    public String orderId;
    
    public SignMethods.SignMethod signMethod;
    
    public long pollingInterval;
    
    public long pollingTimeout;

    public OrderPollingIntent(Intent intent) {
        super(intent);
        orderId = getString(intent, IntentExtraKey.ORDER_ID);
        signMethod = (SignMethods.SignMethod) getParcelable(intent, IntentExtraKey.SIGN_METHOD);
        pollingInterval = getLong(intent, IntentExtraKey.POLLING_INTERVAL);
        pollingTimeout = getLong(intent, IntentExtraKey.POLLING_TIMEOUT);
    }

    public OrderPollingIntent(AccountParams params, String orderId, SignMethods.SignMethod signMethod, long pollingInterval, long pollingTimeout) {
        super(params);
        this.orderId = orderId;
        this.signMethod = signMethod;
        this.pollingInterval = pollingInterval;
        this.pollingTimeout = pollingTimeout;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        put(bundle, IntentExtraKey.ORDER_ID, orderId);
        // The sign method is written only when set, while the interval and timeout are always
        // written.
        if (signMethod != null) {
            put(bundle, IntentExtraKey.SIGN_METHOD, signMethod);
        }
        put(bundle, IntentExtraKey.POLLING_INTERVAL, pollingInterval);
        put(bundle, IntentExtraKey.POLLING_TIMEOUT, pollingTimeout);
    }
    
    /**
     * True only when orderId is neither null nor the empty string.
     */
    public boolean hasOrderId() {
        return (!TextUtils.isEmpty(orderId));
    }
}
