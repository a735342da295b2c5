package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * The mobile login pages' params, layered on the auth callback data: the number or account the
 * game asked to log in with (uid) and the text the game handed with it (extra).
 */
public class LoginIntentParams extends AuthCallbackIntent {
    public String uid;
    public String extra;

    public LoginIntentParams(Intent intent) {
        super(intent);
        uid = getString(intent, IntentExtraKey.UID);
        extra = getString(intent, IntentExtraKey.REASON);
    }

    public LoginIntentParams(AuthCallbackIntent base, String uid, String extra) {
        super(base);
        this.uid = uid;
        this.extra = extra;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.UID, uid);
        put(bundle, IntentExtraKey.REASON, extra);
    }
}
