/*
 * Shows the scan-code login screen in one of two forms, depending on whether the session holds
 * accounts. With accounts, it uses the with-user layout and a LoginPage over the data. Without, it
 * uses the none-user layout and an OutAuthLoginView given null data. The constructor runs the same
 * hasAccounts test to pick the layout, and initViews runs it again to pick the page. Layout and
 * page therefore agree as long as the session does not change in between.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.BaseAccountPresenter;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.response.AccountList;
import com.netease.mpay.view.login2.LoginPage;
import com.netease.mpay.view.login2.OutAuthLoginView;
import com.netease.mpay.widget.AgeTipsWidget;

public class ScanCodeLoginPresenter extends BaseView<ScanCodeLoginPresenter.Data, ScanCodeLoginPresenter.Callback2> {
    public ScanCodeLoginPresenter(Activity activity, ScanCodeLoginPresenter.Data data, Callback2 listener, AgeTipsWidget.Style hostListener) {
        super(activity, data, listener, BaseAccountPresenter.hasAccounts(data.session) ? R.layout.netease_mpay__login_scancode_login_with_user : R.layout.netease_mpay__login_scancode_login_none_user, hostListener);
    }

    @Override
    void initViews() {
        setGoBackVisible(false);
        if (BaseAccountPresenter.hasAccounts(data.session)) {
            new LoginPage(activity, data, listener).show();
        } else {
            new OutAuthLoginView(activity, null, listener).show();
        }
    }

    public static class Data extends LoginPage.LoginData {

        public Data(Account cachedAccount, AccountList accountList, String title, boolean oneShot) {
            super(cachedAccount, accountList, title, oneShot);
        }
    }

    public interface Callback2 extends PresenterCallback, OutAuthLoginView.OutAuthLoginActions, LoginPage.LoginListener {
    }
}
