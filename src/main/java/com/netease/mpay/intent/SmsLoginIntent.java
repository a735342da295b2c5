package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * The SMS check page's params, layered on the auth callback data: the account that must be
 * checked (token), the masked mobile number the code goes to (phone), and whether the check is
 * required (hideSkip: no skipping; leaving reloads the login instead of logging in).
 */
public class SmsLoginIntent extends AuthCallbackIntent {
    public String token;
    public String phone;
    public boolean hideSkip;

    public SmsLoginIntent(Intent intent) {
        super(intent);
        token = getString(intent, IntentExtraKey.USERNAME);
        phone = getString(intent, IntentExtraKey.RELATED_MOBILE);
        hideSkip = getBoolean(intent, IntentExtraKey.FORCE_SMS);
    }

    public SmsLoginIntent(AuthCallbackIntent base, String token, String phone, boolean hideSkip) {
        super(base);
        this.token = token;
        this.phone = phone;
        this.hideSkip = hideSkip;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.USERNAME, token);
        put(bundle, IntentExtraKey.RELATED_MOBILE, phone);
        put(bundle, IntentExtraKey.FORCE_SMS, hideSkip);
    }
}
