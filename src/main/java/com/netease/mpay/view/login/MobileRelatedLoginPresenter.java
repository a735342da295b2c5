/*
 * Shows the layout for logging in with accounts related to a mobile number. All the work is
 * delegated to an AccountLoginView, made by its create method from the data and the listener.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.server.response.AccountList;
import com.netease.mpay.view.login2.AccountLoginView;
import com.netease.mpay.widget.AgeTipsWidget;

import java.util.ArrayList;

public class MobileRelatedLoginPresenter extends BaseView<MobileRelatedLoginPresenter.Data, MobileRelatedLoginPresenter.Callback2> {

    public MobileRelatedLoginPresenter(Activity activity, Data data, Callback2 listener, AgeTipsWidget.Style hostListener) {
        super(activity, data, listener, R.layout.netease_mpay__mobile_related_login, hostListener);
    }

    @Override
    void initViews() {
        AccountLoginView.create(activity, data, listener).show();
    }

    /**
     * Has the same fields as AccountLoginData: mobile, new-user flag, access token and the related
     * accounts. It only gives the type a name for this presenter.
     */
    public static class Data extends AccountLoginView.AccountLoginData {
        public Data(String mobile, boolean newUser, String accessToken, ArrayList<AccountList.RelatedAccount> accounts) {
            super(mobile, newUser, accessToken, accounts);
        }
    }

    public interface Callback2 extends PresenterCallback, AccountLoginView.AccountLoginActions {
    }
}
