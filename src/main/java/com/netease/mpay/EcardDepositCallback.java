/*
 * Turns the server reply to an e-card deposit into a pay result on the deposit screen. Success
 * opens the result with the returned code as the balance. A failed reply reports a channel error.
 * Request errors go through the screen's retry handling, with a ToastErrorListener for the
 * follow-up.
 */
package com.netease.mpay;

import android.text.TextUtils;

import com.netease.mpay.intent.PayIntentParams;
import com.netease.mpay.intent.ChannelOrderSource;
import com.netease.mpay.server.response.ResultResponse;
import com.netease.mpay.task.base.ResultCallback2;

class EcardDepositCallback implements ResultCallback2<ResultResponse> {
    final EcardDepositActivity depositActivity;

    EcardDepositCallback(EcardDepositActivity activity) {
        depositActivity = activity;
    }

    /**
     * Builds a ChannelOrderSource from the screen's parameters and tags it with the "ecard"
     * channel type before opening the result page. Status 0 is used for success, 1 for channel
     * error and 3 for logout.
     */
    final void notifyResult(int status, PaymentResult result, String top, Integer amount) {
        depositActivity.openPayResult(
                new ChannelOrderSource((PayIntentParams) depositActivity.params)
                        .setResult(status, result, top)
                        .setChannelType("ecard")
                        .withBalance(amount));
    }

    @Override
    public void onError(ErrorCode errorCode, final String message) {
        // The false argument and ToastErrorListener decide the follow-up; retry, cancel and fail
        // all just show the message.
        depositActivity.handlePayErrorWithRetry(errorCode, message, false, new ToastErrorListener(this, message));
    }

    @Override
    public void onSuccess(ResultResponse result) {
        // All four conditions must hold. For example, success true, code 120 and message "ok"
        // gives status 0 with amount 120, while code -1 or an empty message gives the
        // channel-error result with no amount.
        if (result != null && result.success && result.code >= 0 && !TextUtils.isEmpty(result.message)) {
            notifyResult(0, PaymentResult.SUCCESS, null, result.code);
        } else {
            notifyResult(1, PaymentResult.PAY_CHANNEL_ERROR, null, null);
        }
    }
}
