/*
 * Runs the identity check chosen on the change-phone screen before a new number is bound.
 * startVerify creates a session token, then routes either to password-then-SMS verification or to
 * face verification. Each path that succeeds ends in resultCallback, which opens
 * BindNewPhoneActivity with that same token. The token is shared state, so it is set before any
 * route starts.
 */
package com.netease.epay.sdk.rephone.presenter;

import android.text.TextUtils;

import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.rephone.ui.BindNewPhoneActivity;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;

import app.traceid.TraceIdGenerator;

public class ChooseChangePhonePresenter extends BasePresenter<ChangePhoneActivity> {
    /**
     * Reads sessionToken and activity when the result arrives, so both must still be set at that
     * point. A null or failed result does nothing.
     */
    private ControllerCallback resultCallback = new ControllerCallback() {
        @Override
        public void dealResult(ControllerResult result) {
            if (result != null && result.isSuccess)
                BindNewPhoneActivity.start(activity, sessionToken);
        }
    };
    private String sessionToken;

    public ChooseChangePhonePresenter(ChangePhoneActivity activity) {
        super(activity);
    }

    public void startVerify(String... args) {
        if (!isValidArgs(args))
            return;

        String verifyType = args[0];
        // A fresh token for each attempt, derived from the top bus's session id, ties the verify
        // steps and the new-phone screen together.
        sessionToken = TraceIdGenerator.generateId(ControllerRouter.getTopBus().sessionId);

        // The short password maps to verifyPassword type 1 and the full password to type 2. An
        // unrecognised type starts nothing, although the token has already been regenerated.
        if (TextUtils.equals(verifyType, "SHORT_PAY_PASSWORD&MOBILE_SMS")) {
            verifyPassword(1);
        } else if (TextUtils.equals(verifyType, "PAY_PASSWORD&MOBILE_SMS")) {
            verifyPassword(2);
        } else if (TextUtils.equals(verifyType, "FACE_RECOGNITION")) {
            verifyFace();
        }

    }

    boolean isValidArgs(String... args) {
        return args != null && args.length == 1;
    }

    private void verifyFace() {
        ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("verify_noAudit", sessionToken), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess)
                    resultCallback.dealResult(result);
            }
        });
    }

    private void verifyPassword(int type) {
        ControllerRouter.route("verifyPwd", activity,
                ControllerJsonBuilder.getVerifyPwdJson(type, 3, sessionToken, null),
                new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // SMS verification starts only after the password passes, and its result
                        // goes to resultCallback.
                        if (result.isSuccess)
                            ControllerRouter.route("verifySms", activity,
                                    ControllerJsonBuilder.getSMSJson(sessionToken, null, false), resultCallback);
                    }
                });
    }
}
