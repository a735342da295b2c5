package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.LoginManager;
import com.netease.mpay.QrLoginActivity;

/**
 * The QR login page's params, layered on the auth callback data. The page that opened it may
 * listen (back, finish, whether the code may be closed); that listener is kept in
 * LoginManager.confirmCallbacks under a long id, -1 meaning none.
 */
public class QrLoginParams extends AuthCallbackIntent {
    public QrLoginActivity.QrLoginCallback listener;
    public long listenerId;

    public QrLoginParams(Intent intent) {
        super(intent);
        listenerId = getLong(intent, IntentExtraKey.QR_CODE_LOGIN_HANDLER_ID);
        listener = listenerId == -1 ? null : LoginManager.getInstance().confirmCallbacks.get(listenerId);
    }

    public QrLoginParams(AuthCallbackIntent base, QrLoginActivity.QrLoginCallback listener) {
        super(base);
        this.listener = listener;
        listenerId = listener == null ? -1 : LoginManager.getInstance().confirmCallbacks.register(listener);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        if (listenerId != -1) {
            put(bundle, IntentExtraKey.QR_CODE_LOGIN_HANDLER_ID, listenerId);
        }
    }
}
