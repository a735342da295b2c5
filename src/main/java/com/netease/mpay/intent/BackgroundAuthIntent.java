/*
 * Parameters for a login flow that reports to a BackgroundAuthenticationCallback instead of the
 * usual authentication callback. The base is built with no callback, no designated uid and no
 * guest bind, and a load action is carried alongside. As in the base class, the callback travels
 * as a registry id, here in LoginManager's backgroundAuthCallbacks.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.BackgroundAuthenticationCallback;
import com.netease.mpay.LoginManager;

public class BackgroundAuthIntent extends AuthCallbackIntent {

    public BackgroundAuthenticationCallback backgroundCallback;
    public String loadAction;

    public BackgroundAuthIntent(Intent intent) {
        super(intent);

        loadAction = getString(intent, IntentExtraKey.LOGIN_LOAD_ACTION);
        long backgroundAuthCallbackId = getLong(intent, IntentExtraKey.BACKGROUND_AUTH_CALLBACK_ID);
        backgroundCallback = backgroundAuthCallbackId == -1 ? null:
                LoginManager.getInstance().backgroundAuthCallbacks.get(backgroundAuthCallbackId);
    }

    public BackgroundAuthIntent(AccountParams source,
                                String loadAction,
                                BackgroundAuthenticationCallback backgroundCallback) {
        super(source, null, null, false);
        this.loadAction = loadAction;
        this.backgroundCallback = backgroundCallback;
    }

    @Override
    protected void writeToBundle(Bundle ret) {
        put(ret, IntentExtraKey.LOGIN_LOAD_ACTION, loadAction);
        // Registration happens at write time: each call to writeToBundle registers the callback
        // and writes the id that call returns.
        if( backgroundCallback != null ) {
            put(ret, IntentExtraKey.BACKGROUND_AUTH_CALLBACK_ID,
                    LoginManager.getInstance().backgroundAuthCallbacks.register(backgroundCallback));
        }
    }

}
