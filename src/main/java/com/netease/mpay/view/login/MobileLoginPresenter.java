/*
 * Presents phone login on two pages: an SMS code page (0) and a password page (1). data.smsMode
 * decides which one is shown first. Each page's actions are forwarded to Callback2, some under
 * different names; for example, the SMS page's countdown callbacks arrive as onLogin. The host
 * switches pages with showSmsLogin and showPwdLogin and clears the typed code with onClose. All
 * three go through the ViewFactory, which finds pages with getPage.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.login2.BaseLoginView;
import com.netease.mpay.view.login2.MobilePassLoginView;
import com.netease.mpay.view.login2.PageManager;
import com.netease.mpay.view.login2.SmsLoginView;
import com.netease.mpay.widget.AgeTipsWidget;

public class MobileLoginPresenter extends BaseView<MobileLoginPresenter.Data, MobileLoginPresenter.Callback2> {
    /**
     * Builds and names the two pages, and holds the SMS-page helpers for the countdown and for
     * clearing the code.
     */
    private ViewFactory factory = new ViewFactory();

    public MobileLoginPresenter(Activity activity, Data data, Callback2 listener, AgeTipsWidget.Style hostListener) {
        super(activity, data, listener, R.layout.netease_mpay__mobile_login, hostListener);
    }

    @Override
    void initViews() {
        setGoBackVisible(true);
        int pageIndex = -1;
        if (data.smsMode) {
            pageIndex = 0;
            factory.showPage(pageIndex);
            // Runs after showPage(0). bindCountdown looks up page 0 and does nothing when getPage
            // returns null or a page of another type.
            factory.bindCountdown();
        } else {
            pageIndex = 1;
            factory.showPage(pageIndex);
        }

    }

    /**
     * smsMode picks the first page, hidePassLogin is passed to the SMS page, and phone is passed
     * to both pages.
     */
    public static class Data {
        boolean smsMode;
        boolean hidePassLogin;
        String phone;

        public Data(boolean smsMode, boolean hidePassLogin, String phone) {
            this.smsMode = smsMode;
            this.hidePassLogin = hidePassLogin;
            this.phone = phone;
        }
    }

    public interface Callback2 extends PresenterCallback {

        public void onBack();

        public void onLogin(SmsLoginView.CountdownCallbacks callbacks);

        public void onPhoneInput(String code);

        public void onForgotPwd();

        public void onSwitchMode();

        public void onPwdInput(String password);
    }

    private class ViewFactory extends PageManager {
        @Override
        public BaseLoginView createPage(int position) {
            BaseLoginView page = null;
            switch (position) {
                case 0:
                // Index 0 and every index other than 1 build the SMS page.
                default:
                    page = new SmsLoginView(activity, new SmsLoginView.SmsLoginData(data.phone, data.hidePassLogin), new SmsLoginView.SmsLoginActions() {
                        @Override
                        public void setCountdownCallbacks(SmsLoginView.CountdownCallbacks callbacks) {
                            // Hands the page's countdown callbacks to the host through onLogin.
                            listener.onLogin(callbacks);
                        }

                        @Override
                        public void onPassLoginClick() {
                            // Choosing password login on the SMS page is reported as onBack, and
                            // choosing SMS login on the password page is reported as onForgotPwd.
                            // The presenter itself does not switch pages for either action.
                            listener.onBack();
                        }

                        @Override
                        public void onAssistClick() {
                            listener.onSwitchMode();
                        }

                        @Override
                        public void onCodeSubmit(String code) {
                            listener.onPhoneInput(code);
                        }

                        @Override
                        public void onMessage(String msg) {
                            listener.onMessage(msg);
                        }
                    });
                    break;
                case 1:
                    page = new MobilePassLoginView(activity, data.phone, new MobilePassLoginView.MobilePassLoginActions() {
                        @Override
                        public void onSmsLoginClick() {
                            listener.onForgotPwd();
                        }

                        @Override
                        public void onPasswordLogin(String password) {
                            listener.onPwdInput(password);
                        }

                        @Override
                        public void onAssistClick() {
                            listener.onSwitchMode();
                        }

                        @Override
                        public void onMessage(String msg) {
                            listener.onMessage(msg);
                        }
                    });
                    break;
            }
            return page;
        }

        @Override
        protected String getPageName(int position) {
            switch (position) {
                case 0:
                    return "mobile_sms_login";
                case 1:
                    return "mobile_pwd_login";
            }
            // Indexes other than 0 and 1 get no page name.
            return null;
        }

        private void bindCountdown() {
            // Only page 0 is built as an SmsLoginView, so both the countdown and the code clearing
            // target it.
            BaseLoginView page = getPage(0);
            if (page != null && page instanceof SmsLoginView) {
                ((SmsLoginView) page).bindCountdown();
            }
        }

        private void clearCode() {
            BaseLoginView page = getPage(0);
            if (page != null && page instanceof SmsLoginView) {
                ((SmsLoginView) page).clearCode();
            }
        }
    }

    public void showPwdLogin() {
        factory.showPage(1);
    }

    public void showSmsLogin() {
        factory.showPage(0);
    }

    public void onClose() {
        // Clears the code typed into the SMS page, if that page exists.
        factory.clearCode();
    }

}
