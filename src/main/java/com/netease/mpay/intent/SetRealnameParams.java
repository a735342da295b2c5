package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.LoginManager;
import com.netease.mpay.SetRealnameCallback;

/**
 * Params of the real-name pages (the page finds the user in the store). The callback is kept in LoginManager.setRealnameCallbacks under
 * a long id, -1 meaning none; realName and idCard prefill the native form when set.
 */
public class SetRealnameParams extends BaseIntentParams {
    public SetRealnameCallback listener;
    public long callbackId;
    public String realName;
    public String idCard;

    public SetRealnameParams(Intent intent) {
        super(intent);
        callbackId = getLong(intent, IntentExtraKey.SET_REALNAME_CALLBACK);
        listener = callbackId == -1 ? null : LoginManager.getInstance().setRealnameCallbacks.get(callbackId);
    }

    public SetRealnameParams(AccountParams source, SetRealnameCallback listener) {
        super(source);
        this.listener = listener;
        callbackId = listener == null ? -1 : LoginManager.getInstance().setRealnameCallbacks.register(listener);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        if (callbackId != -1) {
            put(bundle, IntentExtraKey.SET_REALNAME_CALLBACK, callbackId);
        }
    }
}
