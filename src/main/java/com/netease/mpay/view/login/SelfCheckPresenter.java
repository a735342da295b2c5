/*
 * Runs a two-page phone login: a mobile number entry page (0) and a one-pass confirmation page (1)
 * built from self-check data. The first page shown depends on whether that data already exists.
 * login stores new self-check data and moves to page 1. reset goes back to page 0, and the
 * confirmation page's other-login action also calls it. Page actions are forwarded to Callback2,
 * several of them under different names.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.widget.ImageView;

import com.netease.mpay.R;
import com.netease.mpay.config.model.StringPair;
import com.netease.mpay.view.login2.BaseLoginView;
import com.netease.mpay.view.login2.LoginData;
import com.netease.mpay.view.login2.MobileLoginPage;
import com.netease.mpay.view.login2.OnePassLoginView;
import com.netease.mpay.view.login2.PageManager;
import com.netease.mpay.widget.AgeTipsWidget;

import java.util.ArrayList;

public class SelfCheckPresenter extends BaseView<SelfCheckPresenter.SelfCheckData, SelfCheckPresenter.Callback2> {
    private ViewFactory factory;

    public SelfCheckPresenter(Activity activity, SelfCheckData data, Callback2 listener, AgeTipsWidget.Style hostListener) {
        super(activity, data, listener, R.layout.netease_mpay__login_content, hostListener);
        // The back button is shown from construction onward, and the factory is assigned only
        // after the super constructor returns.
        setGoBackVisible(true);
        factory = new ViewFactory();
    }

    @Override
    void initViews() {
        // Example: data that already went through withSelfCheck starts on the confirmation page,
        // while fresh data starts on number entry.
        factory.showPage((data.selfCheck != null) ? 1 : 0);
    }

    public void login(String username, String avatar, String maskedMobile, int skipSms) {
        // The data is stored first because page 1 is built from data.selfCheck.
        data.withSelfCheck(username, avatar, maskedMobile, skipSms);
        factory.showPage(1);
    }

    public void reset() {
        factory.showPage(0);
    }

    public static class SelfCheckData extends LoginData<SelfCheckData> {
        /**
         * Stays null until withSelfCheck runs; whether it is set decides the first page in
         * initViews.
         */
        OnePassLoginView.OnePassLoginData selfCheck = null;

        public SelfCheckData(ArrayList<StringPair> entries) {
            super(entries);
        }

        /**
         * Replaces any earlier self-check data and returns this so calls can be chained.
         */
        public SelfCheckData withSelfCheck(String username, String avatar, String maskedMobile, int skipSms) {
            selfCheck = new OnePassLoginView.OnePassLoginData(username, avatar, maskedMobile, skipSms);
            return this;
        }
    }

    public interface Callback2 extends PresenterCallback {
        public void onSkip();

        public void onShowAvatar(ImageView imageView);

        public void onNext(String mobile);

        public void onToggle(boolean checked);

        public boolean isChecked();

        public void onRetry();

        public void onError(String errorText);

        public void onCancel();

        public void onHint(String errCode);
    }

    private class ViewFactory extends PageManager {
        @Override
        protected String getPageName(int position) {
            switch (position) {
                case 0:
                    return "user_index";
                case 1:
                    return "mobile_selfcheck";
            }
            // Positions other than 0 and 1 get no name, but they still build the number entry
            // page.
            return null;
        }

        @Override
        public BaseLoginView createPage(int position) {
            BaseLoginView page = null;
            switch (position) {
                case 0:
                default:
                    // Page 0 gets a new LoginData carrying the entries, mobile and hint, not the
                    // SelfCheckData itself.
                    page = new MobileLoginPage<>(activity, new LoginData<LoginData>(data.entries).setMobile(data.mobile).setHint(data.hint), new MobileLoginPage.MobileLoginView() {
                        @Override
                        public void onSubmit(String mobile) {
                            listener.onNext(mobile);
                        }

                        @Override
                        public void onCancel() {
                            listener.onSkip();
                        }

                        @Override
                        public void onMessage(String msg) {
                            listener.onMessage(msg);
                        }

                        @Override
                        public boolean isMobileEditable() {
                            // The number field is editable only while listener.isChecked() returns
                            // true.
                            return listener.isChecked();
                        }
                    });
                    break;
                case 1:
                    page = new OnePassLoginView(activity, data.selfCheck, new OnePassLoginView.OnePassLoginActions() {
                        @Override
                        public void onAccountLogin(String errCode) {
                            // Some one-pass page actions map to differently named callbacks:
                            // account login to onError, user agreement to onHint, service rule to
                            // onCancel and privacy rule to onRetry.
                            listener.onError(errCode);
                        }

                        @Override
                        public void setAvatar(ImageView avatarIcon) {
                            listener.onShowAvatar(avatarIcon);
                        }

                        @Override
                        public void setPrivacyChecked(boolean privacyChecked) {
                            listener.onToggle(privacyChecked);
                        }

                        @Override
                        public void onUserAgreement(String body) {
                            listener.onHint(body);
                        }

                        @Override
                        public void onServiceRule() {
                            listener.onCancel();
                        }

                        @Override
                        public void onPrivacyRule() {
                            listener.onRetry();
                        }

                        @Override
                        public void onOtherLogin() {
                            // Other-login returns to the number entry page locally instead of
                            // notifying the listener.
                            reset();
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
    }

}
