package com.netease.payconfirm;

/**
 * The answer to ConfirmApi.getQrCodeInfo.
 */
public interface ConfirmApiCallback {
    void onSuccess(PayQrCodeInfo info);

    void onFailed(int code, String message);
}
