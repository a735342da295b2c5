package com.netease.mpay.intent;

import android.content.Intent;

/**
 * The external-pay QR page's params: the order of the paying user (uid) a code is made for, and
 * the kind of client the code is shown on, which the server is told when it makes the code.
 */
public class QrCodePayParams extends PayIntentParams {
    public String orderId;
    public int clientType;

    public QrCodePayParams(Intent intent) {
        super(intent);
        orderId = getString(intent, IntentExtraKey.QR_CODE_ORDER_ID);
        clientType = getInt(intent, IntentExtraKey.USER_TYPE);
    }
}
