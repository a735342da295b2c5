/*
 * Presents verification for another mobile number on one of two pages, selected by
 * data.config.sdkVersion. Index 2 is a VvcLoginPage and any other index is an SmsLoginPage2. Both
 * pages share one VerifyParams, and each gets its own ItemListener that remembers its page index.
 * On start, the chosen page is shown and asked for a captcha. Switching mode or sending a code
 * first resets the current page's captcha input, then reports to Callback2. The host switches
 * pages through selectPage and resets input after an error through showError.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.server.response.LoginConfig;
import com.netease.mpay.view.login2.AbstractVerifyPage;
import com.netease.mpay.view.login2.BaseLoginView;
import com.netease.mpay.view.login2.PageManager;
import com.netease.mpay.view.login2.SmsLoginPage2;
import com.netease.mpay.view.login2.SmsLoginView;
import com.netease.mpay.view.login2.VvcLoginPage;
import com.netease.mpay.widget.AgeTipsWidget;

public class OtherMobileLoginPresenter extends BaseView<OtherMobileLoginPresenter.Data, OtherMobileLoginPresenter.Callback2> {
    private ViewFactory factory = new ViewFactory();

    public OtherMobileLoginPresenter(Activity activity, Data data, Callback2 listener, AgeTipsWidget.Style hostListener) {
        super(activity, data, listener, R.layout.netease_mpay__mobile2_login, hostListener);
    }

    @Override
    void initViews() {
        setGoBackVisible(true);
        // The SDK version doubles as the page index, so version 2 opens the VvcLoginPage and
        // version 1 opens the SMS page.
        factory.showPage(data.config.sdkVersion);
        // Runs after showPage because startVCode looks the page up and does nothing unless it is
        // an AbstractVerifyPage.
        factory.startVCode(data.config.sdkVersion);
    }

    public void selectPage(int sdkVersion) {
        factory.showPage(sdkVersion);
    }

    /**
     * Clears the captcha input on the page for that version. An index with no page, or with a page
     * that is not a verify page, is ignored.
     */
    public void showError(int sdkVersion) {
        factory.stopVCode(sdkVersion);
    }

    public static class Data {
        String phone;
        LoginConfig config;

        public Data(String phone, LoginConfig config) {
            this.phone = phone;
            this.config = config;
        }
    }

    public interface Callback2 extends PresenterCallback {

        public void onPageSelected(int pageIndex);

        public void onSelected(int pageIndex, SmsLoginView.CountdownCallbacks callbacks);

        public void onInput(int pageIndex, String code);
    }

    private class ViewFactory extends PageManager {
        /**
         * Built when the factory is created, from the phone and the config's forceUpdate and
         * skipVerify flags, and shared by every page the factory creates.
         */
        AbstractVerifyPage.VerifyParams verifyParams = new AbstractVerifyPage.VerifyParams(data.phone, data.config.forceUpdate, data.config.skipVerify);

        private void startVCode(int sdkVersion) {
            BaseLoginView page = getPage(sdkVersion);
            if (page instanceof AbstractVerifyPage) {
                ((AbstractVerifyPage) page).requestCaptcha();
            }
        }

        private void stopVCode(int sdkVersion) {
            BaseLoginView page = getPage(sdkVersion);
            if (page instanceof AbstractVerifyPage) {
                ((AbstractVerifyPage) page).resetCaptchaInput();
            }
        }

        @Override
        protected String getPageName(int position) {
            switch (position) {
                case 1:
                    return "other_mobile_sms";
                case 2:
                    return "other_mobile_vcode";
            }
            // Only indexes 1 and 2 get names. Other indexes, including 0, get null, although they
            // still build an SmsLoginPage2.
            return null;
        }

        @Override
        public BaseLoginView createPage(int position) {
            BaseLoginView page = null;
            switch (position) {
                case 2:
                    page = new VvcLoginPage(activity, verifyParams, new ItemListener(position));
                    break;
                default:
                    page = new SmsLoginPage2(activity, verifyParams, new ItemListener(position));
                    break;
            }
            return page;
        }
    }

    private class ItemListener implements AbstractVerifyPage.VerifyCallback {
        /**
         * Index of the page this listener belongs to, so that its calls reset and report that
         * page.
         */
        private int pageIndex;

        private ItemListener(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public void onSwitchMode(int sdkVersion) {
            // Resets this page's captcha input before reporting the newly chosen version to the
            // host.
            if (factory != null) {
                factory.stopVCode(pageIndex);
            }
            listener.onPageSelected(sdkVersion);
        }

        @Override
        public void onCaptchaEntered(String code) {
            listener.onInput(pageIndex, code);
        }

        @Override
        public void sendCaptcha(SmsLoginView.CountdownCallbacks callbacks) {
            // Clears any earlier captcha input before the host is asked to send a new code with
            // the countdown callbacks.
            if (factory != null) {
                factory.stopVCode(pageIndex);
            }
            listener.onSelected(pageIndex, callbacks);
        }

        @Override
        public void onMessage(String msg) {
            listener.onMessage(msg);
        }
    }
}
