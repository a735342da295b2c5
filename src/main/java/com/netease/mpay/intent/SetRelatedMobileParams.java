/*
 * Carries the bind-mobile page's callback across an Intent by id. The sending side registers the
 * MobileBindCallback and writes only its long id into the bundle. The page's side reads the id
 * back and looks the callback up in the same LoginManager registry.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.LoginManager;
import com.netease.mpay.MobileBindCallback;

/**
 * Params of the bind-mobile page. The callback is kept in LoginManager.mobileBindCallbacks under
 * a long id, -1 meaning none.
 */
public class SetRelatedMobileParams extends BaseIntentParams {
    public MobileBindCallback listener;
    public long callbackId;

    public SetRelatedMobileParams(Intent intent) {
        super(intent);
        callbackId = getLong(intent, IntentExtraKey.SET_RELATED_MOBILE_CALLBACK);
        listener = callbackId == -1 ? null : LoginManager.getInstance().mobileBindCallbacks.get(callbackId);
    }

    public SetRelatedMobileParams(AccountParams source, MobileBindCallback listener) {
        super(source);
        this.listener = listener;
        // A null listener is not registered, so -1 stays the marker for no callback.
        callbackId = listener == null ? -1 : LoginManager.getInstance().mobileBindCallbacks.register(listener);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        // Nothing is written for -1, so the bundle holds the key only when a callback was
        // registered.
        if (callbackId != -1) {
            put(bundle, IntentExtraKey.SET_RELATED_MOBILE_CALLBACK, callbackId);
        }
    }
}
