package com.netease.mpay;

/**
 * The game's listener for a scanned code (999: scanning failed or was left).
 */
public interface QrCodeScannerCallback {
    void onFinish(int code);
}
