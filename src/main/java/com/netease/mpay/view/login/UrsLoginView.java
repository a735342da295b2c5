/*
 * Shows the account login screen. It inflates the login layout with the given age-tips style and
 * hands the activity, the login parameters and the listener to UrsLoginPage, which draws the
 * content.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.login2.UrsLoginPage;
import com.netease.mpay.widget.AgeTipsWidget;

public class UrsLoginView extends BaseView<UrsLoginView.UrsLoginParams, UrsLoginView.UrsLoginListener> {

    public interface UrsLoginListener extends PresenterCallback, UrsLoginPage.UrsLoginActions {
    }

    /**
     * Only forwards passLogin and account to UrsLoginPage.UrsLoginData, so it can serve as this
     * view's data type.
     */
    public static class UrsLoginParams extends UrsLoginPage.UrsLoginData {
        public UrsLoginParams(boolean passLogin, String account) {
            super(passLogin, account);
        }
    }

    public UrsLoginView(Activity activity, UrsLoginParams ursLoginParams, UrsLoginListener listener, AgeTipsWidget.Style uiStyle) {
        super(activity, ursLoginParams, listener, R.layout.netease_mpay__login_urs_login, uiStyle);
    }

    @Override
    void initViews() {
        new UrsLoginPage(activity, data, listener).render();
    }
}
