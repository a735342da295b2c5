/*
 * Runs a QR-code sign step: onCreate reads the args built by createArgs, records whether an order
 * id came with them and opens the QR polling activity. When that activity returns,
 * onActivityResult turns the ResultIntent status and the pending-pay flag into a new SignFlow
 * session plus a result dialog. Any other result is passed straight back to finish the activity.
 * hasPendingPay is written in onCreate and only read in onActivityResult, so onCreate must run
 * first.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.OrderPollingIntent;
import com.netease.mpay.intent.ResultIntent;
import com.netease.mpay.intent.SignMethodOrderPollIntent;
import com.netease.mpay.view.login.SignResultView;

public class SignOnlyQrFlow extends SignPayPage<SignMethodOrderPollIntent> {

    /**
     * Decides between the sign-only and sign-then-pay outcomes when the QR activity returns.
     */
    private boolean hasPendingPay;

    public SignOnlyQrFlow(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected SignMethodOrderPollIntent createArgs(Intent intent) {
        return new SignMethodOrderPollIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler resultIntent) {
        super.onActivityResult(requestCode, resultCode, data, resultIntent);
        SignFlow resultLauncher;
        DialogParams dialogParams;
        // Any result other than a ResultIntent is passed through to finish the activity.
        if (resultIntent == null || !(resultIntent instanceof ResultIntent)) {
            if (resultIntent == null) {
                activity.finish();
            } else {
                resultIntent.finishWithResult(activity);
            }
            return;
        }
        // FAILURE and UNKNOWN keep both the sign method and the order id in the session. SUCCESS
        // passes null for one of them: with a pending pay the sign method is null and the sign
        // dialog reopens, with no result dialog. Without a pending pay the order id is null and a
        // success dialog shows. Any other status returns with no dialog.
        switch (((ResultIntent) resultIntent).status) {
            case FAILURE:
                if (hasPendingPay) {
                    resultLauncher = createSession(params.signMethod, params.orderId);
                    dialogParams = new DialogParams(SignResultView.SignState.SIGN_PAY_FAILURE);
                } else {
                    resultLauncher = createSession(params.signMethod, params.orderId);
                    dialogParams = new DialogParams(SignResultView.SignState.SIGN_ONLY_FAILURE);
                }
                break;
            case SUCCESS:
                if (hasPendingPay) {
                    resultLauncher = createSession(null, params.orderId);
                    resultLauncher.showSignDialog();
                    return;
                } else {
                    resultLauncher = createSession(params.signMethod, null);
                    dialogParams = new DialogParams(SignResultView.SignState.SIGN_ONLY_SUCCESS);
                }
                break;
            case UNKNOWN:
                resultLauncher = createSession(params.signMethod, params.orderId);
                dialogParams = new DialogParams(SignResultView.SignState.SIGN_ONLY_UNKNOWN);
                break;
            default:
                return;
        }
        resultLauncher.showResultDialog(dialogParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // an order id means the sign is followed by a payment
        hasPendingPay = !TextUtils.isEmpty(params.orderId);
        // Uses request code 1, but onActivityResult never checks the request code. A null or empty
        // orderId, e.g. "", leaves hasPendingPay false.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SignPayQrCodeActivity,
                new OrderPollingIntent(params.getSource(), params.orderId, params.signMethod,
                        params.pollingInterval, params.pollingTimeout),
                null, 1);
    }
}
