/*
 * Shows the set-password layout with the back button hidden and hands the phone string to a
 * MobileSetPassView, whose actions the listener implements.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.login2.MobileSetPassView;

public class MobileSetPassPresenter extends BaseView<String, MobileSetPassPresenter.Callback2> {

    public MobileSetPassPresenter(Activity activity, String phone, Callback2 listener) {
        super(activity, phone, listener, R.layout.netease_mpay__mobile_set_pass);
    }

    @Override
    void initViews() {
        setGoBackVisible(false);
        new MobileSetPassView(activity, data, listener).show();
    }

    public interface Callback2 extends PresenterCallback, MobileSetPassView.SetPassActions {
    }
}
