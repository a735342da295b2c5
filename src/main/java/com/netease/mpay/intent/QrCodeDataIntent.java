/*
 * Carries the result of a QR scan: an extra data string and a ScanResponse, which reads itself
 * from an Intent and writes itself into a bundle.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.ScanResponse;

public class QrCodeDataIntent extends AuthCallbackIntent {

    public String extraData;
    public ScanResponse response;

    public QrCodeDataIntent(Intent intent) {
        super(intent);
        extraData = getString(intent, IntentExtraKey.QR_CODE_SCANNER_EXTRA_DATA);
        response = ScanResponse.fromIntent(intent);
    }

    public QrCodeDataIntent(AccountParams params, String extraData, ScanResponse response) {
        // No authentication callback is passed on; the parent gets null, null and false.
        super(params, null, null, false);
        this.extraData = extraData;
        this.response = response;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        put(bundle, IntentExtraKey.QR_CODE_SCANNER_EXTRA_DATA, extraData);
        // A null response writes nothing, so only the extra data string is stored.
        if (response != null) {
            response.writeToBundle(bundle);
        }
    }
}
