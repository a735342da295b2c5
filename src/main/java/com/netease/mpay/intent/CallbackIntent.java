/*
 * Minimal parameter object that carries only an AuthenticationCallback, passed through
 * LoginManager's authenticationCallbacks registry as an id, with -1 meaning none.
 * AuthCallbackIntent uses it to give the message-center screen its own callback.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.LoginManager;

public class CallbackIntent extends BaseIntentParams {

    public long callbackId;
    public AuthenticationCallback callback;

    public CallbackIntent(Intent intent) {
        super(intent);

        callbackId = getLong(intent, IntentExtraKey.AUTH_CALLBACK_ID);
        callback = callbackId == -1 ? null:LoginManager.getInstance().authenticationCallbacks.get(callbackId);
    }

    public CallbackIntent(
            AccountParams source,
            AuthenticationCallback callback) {
        super(source);

        this.callbackId = callback == null ? -1 :LoginManager.getInstance().authenticationCallbacks.register(callback);
        this.callback = callback;
    }

    @Override
    protected void writeToBundle(Bundle ret) {
        // Only the id is written; the Intent constructor maps it back to the registered callback.
        if( callbackId != -1 ) {
            ret.putLong(IntentExtraKey.AUTH_CALLBACK_ID.ordinalString(), callbackId);
        }
    }
}
