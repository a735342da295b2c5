package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * The companion-app login page's params, layered on the auth callback data, with the message the
 * device-info request gave for the app.
 */
public class DaShenIntent extends AuthCallbackIntent {
    public final String message;

    public DaShenIntent(Intent intent) {
        super(intent);
        message = getString(intent, IntentExtraKey.DASHEN_MESSAGE);
    }

    public DaShenIntent(AuthCallbackIntent base, String message) {
        super(base);
        this.message = message;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.DASHEN_MESSAGE, message);
    }
}
