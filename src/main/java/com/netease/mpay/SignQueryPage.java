/*
 * A page variant whose retry fetches a fresh credential for the order and then shows the pay page,
 * and whose result delivery depends on an installed-app check.
 */
package com.netease.mpay;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.server.response.AccountCredentialResponse;
import com.netease.mpay.task.ConfigFetchTask;
import com.netease.mpay.task.base.ResultCallback2;

public class SignQueryPage extends ChannelLinkPayActivity {

    public SignQueryPage(FragmentActivity context) {
        super(context);
    }

    @Override
    void onRetry() {
        // The order id comes from params cast to ChannelPaymentSource, and the token comes from
        // payInfo. Errors go to handleError and a response goes to showPayPage.
        new ConfigFetchTask(activity, params.getAppId(), params.getChannel(), payInfo.token, ((ChannelPaymentSource) params).orderId, new ResultCallback2<AccountCredentialResponse>() {
            @Override
            public void onError(ErrorCode code, String message) {
                handleError(code, message);
            }

            @Override
            public void onSuccess(AccountCredentialResponse response) {
                showPayPage(response);
            }
        }).execute();
    }

    @Override
    boolean canDeliverResult() {
        return AppInstallUtil.isQqFamilyInstalled(activity);
    }
}
