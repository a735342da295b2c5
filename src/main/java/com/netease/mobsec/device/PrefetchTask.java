package com.netease.mobsec.device;

import android.content.Context;
import android.provider.Settings;

/** Reads this install's device key (the Android id) before the first token request. */
final class PrefetchTask implements Runnable {
    private final NTESCSDevice device;
    private final Context context;

    PrefetchTask(NTESCSDevice device, Context context) {
        this.device = device;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            NTESCSDevice.deviceKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } finally {
            NTESCSDevice.initLatch.countDown();
        }
    }
}
