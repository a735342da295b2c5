package com.netease.mpay.intent;

import android.os.Bundle;

/**
 * The Alipay page is done (result code 1006); the order's outcome is queried from the server.
 */
public class AlipayResultIntent extends ActivityResultHandler {
    public AlipayResultIntent() {
        super(1006);
    }

    @Override
    void putResultExtras(Bundle bundle) {
    }
}
