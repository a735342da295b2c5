package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.PaymentCallback;

/**
 * The external-pay QR page's params: the order of the paying user (uid) a code is made for, the
 * kind of client the code is shown on, which the server is told when it makes the code, and the
 * game's PaymentCallback.
 */
public class QrCodePayParams extends CallbackPaymentSource {
    public int clientType;

    public QrCodePayParams(Intent intent) {
        super(intent);
        orderId = getString(intent, IntentExtraKey.QR_CODE_ORDER_ID);
        clientType = getInt(intent, IntentExtraKey.USER_TYPE);
    }

    public QrCodePayParams(AccountParams source, String uid, String orderId, int clientType, PaymentCallback callback) {
        super(source, uid, orderId, null, false, callback);
        this.clientType = clientType;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.QR_CODE_ORDER_ID, orderId);
        put(bundle, IntentExtraKey.USER_TYPE, clientType);
    }
}
