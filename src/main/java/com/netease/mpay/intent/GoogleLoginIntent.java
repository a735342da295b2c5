package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * The Google login page's params, layered on the auth callback data: whether the game prefers a
 * guest login or an SMS login as the way back.
 */
public class GoogleLoginIntent extends AuthCallbackIntent {
    public final boolean preferGuest;
    public final boolean preferSms;

    public GoogleLoginIntent(Intent intent) {
        super(intent);
        preferGuest = getBoolean(intent, IntentExtraKey.PREFER_GUEST);
        preferSms = getBoolean(intent, IntentExtraKey.PREFER_SMS);
    }

    public GoogleLoginIntent(AuthCallbackIntent base, boolean preferGuest, boolean preferSms) {
        super(base);
        this.preferGuest = preferGuest;
        this.preferSms = preferSms;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.PREFER_GUEST, preferGuest);
        put(bundle, IntentExtraKey.PREFER_SMS, preferSms);
    }
}
