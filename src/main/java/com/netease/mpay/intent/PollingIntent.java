/*
 * Base for intents that poll: keeps a polling interval and timeout as longs, read from Intent
 * extras or taken from the caller, and written back by writeToBundle under the same two keys.
 * PayOrderIntent and the two sign-method intents call super.writeToBundle before adding their own
 * fields.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public abstract class PollingIntent extends BaseIntentParams {
    
    public long pollingInterval;
    
    public long pollingTimeout;

    public PollingIntent(Intent intent) {
        super(intent);
        pollingInterval = getLong(intent, IntentExtraKey.POLLING_INTERVAL);
        pollingTimeout = getLong(intent, IntentExtraKey.POLLING_TIMEOUT);
    }

    public PollingIntent(AccountParams params, long pollingInterval, long pollingTimeout) {
        super(params);
        this.pollingInterval = pollingInterval;
        this.pollingTimeout = pollingTimeout;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        put(bundle, IntentExtraKey.POLLING_INTERVAL, pollingInterval);
        put(bundle, IntentExtraKey.POLLING_TIMEOUT, pollingTimeout);
    }
}
