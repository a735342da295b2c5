/*
 * Single-account variant chosen by AccountLoginView.create() when there is at most one related
 * account. Its footer always binds the mobile row, using title as the name, account type 7 and the
 * new-user tag from isNewUser. It binds a second row from the first related account when there is
 * one.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.server.response.AccountList;

class SingleAccountLoginView extends
        AccountLoginView<AccountLoginView.AccountLoginData, AccountLoginView.AccountLoginActions> {

    SingleAccountLoginView(Activity activity, AccountLoginData initData, AccountLoginActions callbacks) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_mobile_single_related), initData, callbacks);
    }

    @Override
    void renderFooter() {
        View mobileLogin = rootView.findViewById(R.id.netease_mpay__login_mobile_item);
        // The mobile row passes a null accountId, so tapping it calls onAccountSelected(null).
        bindAccount(mobileLogin, 7, initData.title, initData.isNewUser, null, false);
        // A null or empty list leaves the related-account row unbound.
        AccountList.RelatedAccount account = (null != initData.accounts && initData.accounts.size() > 0)
                ? initData.accounts.get(0) : null;
        if(null != account) {
            View accountItem = rootView.findViewById(R.id.netease_mpay__login_related_item);
            bindAccount(accountItem, account.loginType, account.accountName, false, account.accountId, false);
        }
    }

}
