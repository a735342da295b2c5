/*
 * Base for the code-entry login pages: subclasses build their views from VerifyParams and report
 * code requests, mode switches and entered codes through VerifyCallback. The host drives them
 * through requestCaptcha and resetCaptchaInput.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.view.View;

public abstract class AbstractVerifyPage extends BaseLoginView<AbstractVerifyPage.VerifyParams, AbstractVerifyPage.VerifyCallback> {

    public AbstractVerifyPage(Activity activity, View rootView, VerifyParams initData, VerifyCallback callbacks) {
        super(activity, rootView, initData, callbacks);
    }

    abstract public void requestCaptcha();

    abstract public void resetCaptchaInput();

    /**
     * Holds the phone number shown on the page, which switch buttons to show, and a mode value
     * that a subclass may check during render.
     */
    public static class VerifyParams {
        String phone;
        boolean showVvc;
        boolean showSms;
        int mode;

        public VerifyParams(String phone, boolean showVvc, boolean showSms) {
            // The three-argument form fills in mode 14, which is not the value SmsLoginPage2 tests
            // for, so that page does not send a code on its own when built with this form.
            this(14, phone, showVvc, showSms);
        }

        public VerifyParams(int mode, String phone, boolean showVvc, boolean showSms) {
            this.phone = phone;
            this.showVvc = showVvc;
            this.showSms = showSms;
            this.mode = mode;
        }
    }


    public interface VerifyCallback extends LoginErrorListener {
        void sendCaptcha(SmsLoginView.CountdownCallbacks callbacks);

        void onSwitchMode(int mode);

        void onCaptchaEntered(String code);
    }

}
