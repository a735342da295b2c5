package com.netease.mpay.pay.presenter;

import com.netease.mpay.AbstractPayActivity;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * What a checkout channel fragment asks of the checkout: pay with a channel (or start waiting for
 * the shown code to be paid), show a message, or handle a pay error, possibly with a retry.
 */
public interface ChannelPresenter {
    void startPay(OrderInit.PayChannel payChannel);

    void showToast(String message);

    void handleError(ResultCallback2.ErrorCode code, String message, boolean setFinishPaid, AbstractPayActivity.RetryCallback retryCallback);
}
