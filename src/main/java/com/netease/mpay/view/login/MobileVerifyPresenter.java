/*
 * Shows the mobile verify layout with the back button hidden and delegates to a MobileVerifyView
 * that receives the phone, the backable flag and the listener.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.login2.MobileVerifyView;

public class MobileVerifyPresenter extends BaseView<MobileVerifyPresenter.Data, MobileVerifyPresenter.Callback2> {
    public MobileVerifyPresenter(Activity activity, Data data, Callback2 listener) {
        super(activity, data, listener, R.layout.netease_mpay__mobile_verify);
    }

    @Override
    void initViews() {
        setGoBackVisible(false);
        new MobileVerifyView(activity, data, listener).show();
    }

    /**
     * Passes the phone and the backable flag to MobileVerifyData unchanged.
     */
    public static class Data extends MobileVerifyView.MobileVerifyData {
        public Data(String phone, boolean backable) {
            super(phone, backable);
        }
    }

    public interface Callback2 extends PresenterCallback, MobileVerifyView.MobileVerifyActions {
    }
}
