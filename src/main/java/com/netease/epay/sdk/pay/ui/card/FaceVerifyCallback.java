/*
 * Resumes the quick pay once the face verification route finishes. It reaches back through the
 * dialog callback to the originating PayRequestCallback, then resubmits with that callback's
 * activity and quickPayId.
 */
package com.netease.epay.sdk.pay.ui.card;

import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

class FaceVerifyCallback implements ControllerCallback {
    private final UnhandledFailDialogCallback dialogCallback;

    FaceVerifyCallback(UnhandledFailDialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    @Override
    public void dealResult(ControllerResult result) {
        PayRequestCallback payRequestCallback = dialogCallback.payRequestCallback;
        payRequestCallback.cardPayActivity.submitQuickPay(payRequestCallback.quickPayId);
    }
}
