package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * The bind page's params, layered on the auth callback data: the page binds the guest account
 * to another login (isBind) or, otherwise, serves as a login (isLogin).
 */
public class BindIntent extends AuthCallbackIntent {
    public final boolean isLogin;

    public BindIntent(Intent intent) {
        super(intent);
        isLogin = !getBoolean(intent, IntentExtraKey.IS_BIND);
    }

    public BindIntent(AuthCallbackIntent base, boolean isBind) {
        super(base);
        isLogin = !isBind;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.IS_BIND, !isLogin);
    }
}
