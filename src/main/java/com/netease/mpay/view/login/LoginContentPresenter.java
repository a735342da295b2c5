/*
 * Shows the login content layout and fills it with a NoneUserLoginPage built from the self-check
 * data; the listener receives the page's actions.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.login2.NoneUserLoginPage;
import com.netease.mpay.widget.AgeTipsWidget;

public class LoginContentPresenter extends BaseView<SelfCheckPresenter.SelfCheckData, LoginContentPresenter.Callback2> {
    public LoginContentPresenter(Activity activity, SelfCheckPresenter.SelfCheckData data, Callback2 listener, AgeTipsWidget.Style hostListener) {
        super(activity, data, listener, R.layout.netease_mpay__login_content, hostListener);
    }

    @Override
    void initViews() {
        new NoneUserLoginPage<>(activity, data, listener).show();
    }

    /**
     * Combines the common presenter callbacks with the page's own actions so that a single
     * listener serves both.
     */
    public interface Callback2 extends PresenterCallback, NoneUserLoginPage.NoneUserLoginView {
    }
}
