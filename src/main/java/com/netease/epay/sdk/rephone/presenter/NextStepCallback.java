/*
 * Opens VerifyPhoneActivity once the phone auth code request succeeds, using the presenter
 * activity and first two arguments of the ValidateCallback that created it.
 */
package com.netease.epay.sdk.rephone.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.rephone.ui.PresenterActivity;
import com.netease.epay.sdk.rephone.ui.VerifyPhoneActivity;

class NextStepCallback extends NetCallback {
    final ValidateCallback validateCallback;

    NextStepCallback(ValidateCallback validateCallback) {
        this.validateCallback = validateCallback;
    }

    @Override
    public void success(FragmentActivity activity, Object result) {
        PresenterActivity presenterActivity = validateCallback.presenter.activity;
        String[] args = validateCallback.args;
        // args needs at least two entries, or this throws ArrayIndexOutOfBoundsException.
        VerifyPhoneActivity.start(presenterActivity, args[0], args[1]);
    }
}
