/*
 * Binds through quick pay. queryQuickpayInfo asks the server for quick-pay bind info; when
 * bindResult is true, the returned token and nonce go straight to registerUrs. Otherwise the view
 * is asked to show the mobile account. A failure ends the flow with the server's code, and after
 * registration the inherited flow checks account info.
 */
package com.netease.epay.sdk.bindurs.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.bindurs.model.BindUrsQuickpayInfo;
import com.netease.epay.sdk.bindurs.model.MobileAccountInfo;
import com.netease.epay.sdk.model.JsonBuilder;

public class QuickpayBindPresenter extends BindAccountPresenter<QuickpayBindPresenter.QuickpayBindView> {

    interface QuickpayBindView extends BindAccountPresenter.BindAccountView {
        void showMobileAccount(MobileAccountInfo mobileAccountInfo);
    }

    /**
     * The controller gets whatever activity the view returns at construction time, which may be
     * null.
     */
    public QuickpayBindPresenter(QuickpayBindView view) {
        super(view);
        controller.setActivity(getHostActivity());
    }

    public void queryQuickpayInfo() {
        HttpClient.startRequest("account_bind_urs_quickpay_info.htm", new JsonBuilder().build(), false, getHostActivity(), new AbsNetCallback<BindUrsQuickpayInfo>() {
            @Override
            public void success(FragmentActivity activity, BindUrsQuickpayInfo bindUrsQuickpayInfo) {
                // bindResult decides between registering immediately and letting the user confirm
                // the shown mobile account first.
                if (bindUrsQuickpayInfo.bindResult) {
                    registerUrs(bindUrsQuickpayInfo.token, bindUrsQuickpayInfo.nonce);
                } else {
                    if (viewRef.get() != null) {
                        viewRef.get().showMobileAccount(bindUrsQuickpayInfo.mobileInfo);
                    }
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                dealEvent(response.retcode, response.retdesc);
            }
        }, true);
    }

    @Override
    boolean shouldQueryAccountInfo() {
        return true;
    }
}
