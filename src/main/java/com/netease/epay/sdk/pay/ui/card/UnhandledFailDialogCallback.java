/*
 * Callback for a two-button dialog shown after an unhandled pay failure. Its message is the
 * response's retdesc. The left button finishes the activity and reports retcode and retdesc to the
 * pay controller, or to ExitUtil when there is no controller. The right button routes to face
 * verification for "promote_limit", and FaceVerifyCallback receives this callback.
 */
package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

class UnhandledFailDialogCallback extends TwoButtonMessageFragment.ITwoBtnFragCallback {
    final PayRequestCallback payRequestCallback;
    final FragmentActivity activity;
    final NewBaseResponse failResponse;

    UnhandledFailDialogCallback(PayRequestCallback payRequestCallback, FragmentActivity activity, NewBaseResponse failResponse) {
        this.payRequestCallback = payRequestCallback;
        this.activity = activity;
        this.failResponse = failResponse;
    }

    @Override
    public String getMsg() {
        return failResponse.retdesc;
    }

    @Override
    public void leftClick() {
        // The activity finishes before the failure is reported; the same activity is still passed
        // with the event.
        activity.finish();
        PayController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(new BaseEvent(failResponse.retcode, failResponse.retdesc, activity));
        } else {
            ExitUtil.failCallback(failResponse.retcode, failResponse.retdesc);
        }
    }

    @Override
    public String getRight() {
        return activity.getResources().getString(R.string.epaysdk_face_verify);
    }

    @Override
    public void rightClick() {
        // Face verification is routed with the same activity, and this callback goes to
        // FaceVerifyCallback so the flow can refer back to it.
        ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("promote_limit", null), new FaceVerifyCallback(this));
    }
}
