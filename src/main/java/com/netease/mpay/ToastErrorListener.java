/*
 * Adapts RetryCallback so that retry, cancel and fail only show the stored message as a toast on
 * the callback's deposit activity.
 */
package com.netease.mpay;

class ToastErrorListener implements AbstractPayActivity.RetryCallback {
    final EcardDepositCallback callback;
    final String message;

    ToastErrorListener(EcardDepositCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void retry() {
        callback.depositActivity.toast(message);
    }

    @Override
    public void cancel() {
        callback.depositActivity.toast(message);
    }

    @Override
    public void fail() {
        callback.depositActivity.toast(message);
    }

    /**
     * Logout is the only path here that reports a result, USER_LOGOUT, rather than just a toast.
     */
    @Override
    public void logout() {
        callback.notifyResult(3, PaymentResult.USER_LOGOUT, message, null);
    }
}
