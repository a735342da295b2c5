package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.LoginManager;
import com.netease.mpay.SignPayChannelCallback;
import com.netease.mpay.server.response.SignMethods;

/**
 * The sign methods page's params: the methods to show and the callback told how the page ended,
 * kept in LoginManager.signPayChannelCallbacks under a long id, -1 meaning none.
 */
public class SignMethodsParams extends SignMethodsIntent {
    public SignPayChannelCallback listener;
    public long listenerId;

    public SignMethodsParams(Intent intent) {
        super(intent);
        listenerId = getLong(intent, IntentExtraKey.SIGN_PAY_CHANNEL_CALLBACK);
        listener = listenerId == -1 ? null : LoginManager.getInstance().signPayChannelCallbacks.get(listenerId);
    }

    public SignMethodsParams(AccountParams source, SignMethods signMethods, SignPayChannelCallback listener) {
        super(source, signMethods);
        this.listener = listener;
        listenerId = listener == null ? -1 : LoginManager.getInstance().signPayChannelCallbacks.register(listener);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        if (listenerId != -1) {
            put(bundle, IntentExtraKey.SIGN_PAY_CHANNEL_CALLBACK, listenerId);
        }
    }
}
