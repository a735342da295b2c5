package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.LoginManager;
import com.netease.mpay.SetRealnameCallback;

/**
 * Params of the real-name pages (the page finds the user in the store). The callback is kept in LoginManager.setRealnameCallbacks under
 * a long id, -1 meaning none; the native dialog is forced (its close button quits) and shows message when set.
 */
public class SetRealnameParams extends BaseIntentParams {
    public SetRealnameCallback listener;
    public long callbackId;
    public boolean force;
    public String message;

    public SetRealnameParams(Intent intent) {
        super(intent);
        callbackId = getLong(intent, IntentExtraKey.SET_REALNAME_CALLBACK);
        listener = callbackId == -1 ? null : LoginManager.getInstance().setRealnameCallbacks.get(callbackId);
        force = getBoolean(intent, IntentExtraKey.SET_REALNAME_FORCE);
        message = getString(intent, IntentExtraKey.SET_REALNAME_MSG);
    }

    public SetRealnameParams(AccountParams source, SetRealnameCallback listener) {
        super(source);
        this.listener = listener;
        callbackId = listener == null ? -1 : LoginManager.getInstance().setRealnameCallbacks.register(listener);
    }

    public SetRealnameParams(AccountParams source, boolean force, String message, SetRealnameCallback listener) {
        this(source, listener);
        this.force = force;
        this.message = message;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        if (callbackId != -1) {
            put(bundle, IntentExtraKey.SET_REALNAME_CALLBACK, callbackId);
        }
        put(bundle, IntentExtraKey.SET_REALNAME_FORCE, force);
        put(bundle, IntentExtraKey.SET_REALNAME_MSG, message);
    }
}
