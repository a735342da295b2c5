/*
 * A Runnable that asks the device-information service for its info and stores the info's value in
 * NTESCSDevice.deviceUuid when an answer comes.
 */
package com.netease.mobsec.device;

import android.content.Context;

/** Reads the device id from the device-information service before the first token request. */
final class WarmupTask implements Runnable {
    private final NTESCSDevice device;
    private final Context context;

    WarmupTask(NTESCSDevice device, Context context) {
        this.device = device;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            DeviceServiceConnector.ServiceInfo info = DeviceServiceConnector.queryDeviceInfo(context);
            if (info != null) {
                NTESCSDevice.deviceUuid = info.value;
            }
        } finally {
            // Counted down in finally, so a thread waiting on the latch is released even when the
            // query throws or gives null.
            NTESCSDevice.initLatch.countDown();
        }
    }
}
