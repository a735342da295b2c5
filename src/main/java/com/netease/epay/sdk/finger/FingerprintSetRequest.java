package com.netease.epay.sdk.finger;

import android.content.Context;

import com.netease.epay.sdk.base.util.LogicUtil;

/**
 * Opens fingerprint pay: the fingerprint screen checks the device and the pay password first.
 */
class FingerprintSetRequest {
    void send(Context context, boolean canSet) {
        FingerprintActivity.launch(context, LogicUtil.getOpenFingerState(canSet, context), 1, null);
    }
}
