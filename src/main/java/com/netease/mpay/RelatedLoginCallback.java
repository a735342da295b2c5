/*
 * Handles the quick-pass login started by ViewListener.onAccountLogin. A finished login goes to
 * the presenter's handleLoginResult. When matching accounts come back, it launches the
 * related-account screen with request code 1. The order id, title, description and items are
 * wrapped in a TicketIntent. An error shows the message and sends the view back to the mobile
 * page.
 */
package com.netease.mpay;

import com.netease.mpay.intent.ActionParams;
import com.netease.mpay.intent.SmsPreferIntent;
import com.netease.mpay.intent.TicketIntent;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.server.response.MobileLoginResponse;
import com.netease.mpay.server.response.OrderDetail;
import com.netease.mpay.task.QuickPassLogin;
import com.netease.mpay.task.base.ResultCallback2;

class RelatedLoginCallback implements QuickPassLogin.QuickPassCallback {
    final ViewListener listener;

    RelatedLoginCallback(ViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(String sessionId, LoginStateResponse loginStateResponse) {
        listener.presenter.handleLoginResult(sessionId, loginStateResponse);
    }

    @Override
    public void onAccounts(OrderDetail orderDetail) {
        // The response is built from needConfirm plus two fixed true flags. The order id fills the
        // position that holds the phone number in other SmsPreferIntent launches.
        MobileLoginResponse response = new MobileLoginResponse(orderDetail.needConfirm, true, true);

        ActivityLauncher.launch(listener.presenter.activity, ActivityLauncher.ActivityType.MobileRelatedLoginActivity,
                new TicketIntent(new SmsPreferIntent(((ActionParams) listener.presenter.params).getAuthIntent(),
                        orderDetail.orderId,
                        null,
                        SmsPreferIntent.MobileLoginFrom.LOGIN,
                        response),
                        orderDetail.title,
                        orderDetail.description,
                        orderDetail.items),
                null,
                1);
    }

    @Override
    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
        listener.presenter.toast(message);
        listener.presenter.loginView.switchMobilePage();
    }
}
