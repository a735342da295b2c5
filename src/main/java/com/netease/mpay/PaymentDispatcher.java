/*
 * Turns a payment outcome into a PayResult that finishes the activity, then notifies any callback
 * the pay intent carries. Each notify method maps one outcome to a fixed code and result: 0
 * success, 1 channel error, 2 unknown, 3 logout, 4 cancel. dispatchPayResult inspects the intent's
 * concrete type to find a pay channel or a callback, and reports channel-source outcomes to
 * StatsTracker.
 */
package com.netease.mpay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CallbackPaymentSource;
import com.netease.mpay.intent.ChannelOrderSource;
import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.StatsTracker;

public class PaymentDispatcher {

    private Activity activity;
    private BaseIntentParams payIntent;

    public PaymentDispatcher(Activity activity, BaseIntentParams payIntent){
        this.activity = activity;
        this.payIntent = payIntent;
    }

    public void notifySuccess(PayResult.PayRedirectDestination destination) {
        dispatchResult(destination, 0, PaymentResult.SUCCESS, null);
    }

    public void notifyError(PayResult.PayRedirectDestination destination, String reason) {
        dispatchResult(destination, 1, PaymentResult.PAY_CHANNEL_ERROR, reason);
    }

    public void notifyUnknown(PayResult.PayRedirectDestination destination) {
        dispatchResult(destination, 2, PaymentResult.PAY_CHANNEL_UNKNOWN, null);
    }

    public void notifyLogout(PayResult.PayRedirectDestination destination, String reason) {
        dispatchResult(destination, 3, PaymentResult.USER_LOGOUT, reason);
    }

    public void notifyCancel(PayResult.PayRedirectDestination destination) {
        dispatchResult(destination, 4, PaymentResult.USER_CANCEL, null);
    }

    /**
     * This is the only path that sets contactSupport to true; it shares code 1 with notifyError.
     */
    public void notifyChannelFailure(PayResult.PayRedirectDestination destination, String reason) {
        dispatchPayResult(destination, 1, PaymentResult.PAY_CHANNEL_ERROR, reason, false, true);
    }

    /**
     * Fixes guest and contactSupport to false.
     */
    public void dispatchResult(PayResult.PayRedirectDestination destination, int resultCode, PaymentResult result, String reason) {
        dispatchPayResult(destination, resultCode, result, reason, false, false);
    }

    public void dispatchPayResult(PayResult.PayRedirectDestination destination, int resultCode, PaymentResult result, String reason, boolean guest, boolean contactSupport) {
        OrderInit.PayChannel payChannel = null;
        PaymentCallback paymentCallback = null;
        // The first matching type wins, so only one of payChannel or paymentCallback is ever set.
        if (payIntent instanceof ChannelPaymentSource) {
            payChannel = ((ChannelPaymentSource) payIntent).payChannel;
            if (null != result) {
                reportChannelResult(payChannel, result);
            }
        } else if (payIntent instanceof CallbackPaymentSource) {
            paymentCallback = ((CallbackPaymentSource) payIntent).paymentCallback;
        } else if (payIntent instanceof com.netease.mpay.intent.OrderPayParams) {
            paymentCallback = ((com.netease.mpay.intent.OrderPayParams) payIntent).paymentCallback;
        } else if (payIntent instanceof ChannelOrderSource) {
            // A channel is created that carries only the order's channel type.
            payChannel = new OrderInit.PayChannel();
            payChannel.channelType = ((ChannelOrderSource) payIntent).channelType;
        }

        // The activity is finished with the result before the callback is told.
        new PayResult(destination, resultCode, result, reason, payChannel, guest, contactSupport).finishWithResult(activity);

        if (null != paymentCallback) {
            paymentCallback.onFinish(resultCode, result);
        }
    }

    private void reportChannelResult(OrderInit.PayChannel channel, PaymentResult paymentResult) {
        String channelType = channel.channelType;
        // An empty channel type reports nothing.
        if (TextUtils.isEmpty(channelType)) {
            return;
        }

        // Only these four channel types are reported. Success sends "success"; otherwise
        // PAY_CHANNEL_UNKNOWN sends "unknown" and any other result sends "fail" with its code and
        // message. For example, USER_CANCEL on "tenpay" is reported as "fail".
        switch (channelType) {
            case "bankcard":
            case "huabei":
            case "tenpay":
            case "weixinpay":
                if (paymentResult.isSuccess()) {
                    StatsTracker.reportAppResultSimple(activity, channelType, "success");
                } else {
                    StatsTracker.reportAppResult(activity, channelType,
                            (PaymentResult.PAY_CHANNEL_UNKNOWN == paymentResult) ?
                                    "unknown" : "fail", paymentResult.getCode(), paymentResult.getMessage());
                }
                break;
            default:
                break;
        }
    }

}
