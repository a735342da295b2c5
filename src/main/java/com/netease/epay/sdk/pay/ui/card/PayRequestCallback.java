/*
 * Handles the response to CardPayActivity's quick pay request. It holds the activity and the
 * quickPayId so that a face-verified retry can resubmit the same payment. Failures go first to
 * PayResultHolder.handleFailure with the stored activity. On the unhandled path, retcode 017131
 * opens a two-button dialog backed by UnhandledFailDialogCallback, and every other case, including
 * a null response, falls back to the base behavior.
 */
package com.netease.epay.sdk.pay.ui.card;

import app.pay.PayResultHolder;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.PayingResponse;

class PayRequestCallback extends PayResultHolder<PayingResponse> {
    final CardPayActivity cardPayActivity;
    final String quickPayId;

    PayRequestCallback(CardPayActivity cardPayActivity, String quickPayId) {
        this.cardPayActivity = cardPayActivity;
        this.quickPayId = quickPayId;
    }

    @Override
    public boolean parseFailureBySelf(NewBaseResponse failResponse) {
        // Uses the stored activity rather than any activity the base class would supply.
        return super.handleFailure(cardPayActivity, failResponse);
    }

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse failResponse) {

        if (failResponse != null && "017131".equals(failResponse.retcode)) {
            TwoButtonMessageFragment dialogFragment = TwoButtonMessageFragment.getInstance(new UnhandledFailDialogCallback(this, activity, failResponse));
            LogicUtil.showFragmentInActivity(dialogFragment, activity);

            return;
        }
        super.onUnhandledFail(activity, failResponse);
    }


}
