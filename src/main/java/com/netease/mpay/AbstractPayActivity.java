/*
 * Shared base for payment screens. pay() checks the chosen channel (enabled, required app
 * installed, balance) and then either opens the deposit-amount page or starts a channel flow: epay
 * and ecard first ask the server, and other channels go straight to payByChannel, which launches
 * the pay-result screen. dispatchPay is a shorter entry that skips those checks. Every server
 * error goes through handlePayErrorWithRetry, which turns an error code into one of the four
 * RetryCallback outcomes, and a retry re-runs the same method with the same arguments. All
 * requests read the account field that onCreate loads, so onCreate must run before any pay method.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.bridge.ActionCallback;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.intent.ChannelOrderSource;
import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.intent.OrderPayParams;
import com.netease.mpay.intent.PayIntentParams;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.server.response.EmptyResponse;
import com.netease.mpay.server.response.ErrorResponse;
import com.netease.mpay.server.response.JsonResponse;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.task.AccountQueryTask2;
import com.netease.mpay.task.CheckAccountTask;
import com.netease.mpay.task.OrderResultTask;
import com.netease.mpay.task.PasswordVerifyTask;
import com.netease.mpay.task.ProfileFetchTask;
import com.netease.mpay.task.RetryLoginTask;
import com.netease.mpay.task.UserInfoFetchTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;

import org.json.JSONObject;

/**
 * Subclasses supply the close and back actions, and both the title bar buttons and the system back
 * key route to them.
 */
public abstract class AbstractPayActivity<T extends PayIntentParams> extends BaseController2<T> {
    /**
     * Looked up in onCreate by params.uid. Its token is sent with every request and is replaced
     * after a password check.
     */
    protected Account account;
    /**
     * Receives the outcomes of queryOrderResult and redirects to the order-result or game
     * destination.
     */
    protected PaymentDispatcher resultNavigator;
    /**
     * Set only by setBackVisible; it decides whether a system back press acts as back or as close.
     */
    private boolean backVisible;

    public AbstractPayActivity(FragmentActivity activity) {
        super(activity);
        // The login theme is applied at construction, before onCreate runs.
        SdkSupportUtils.applyLoginTheme(activity);
    }

    /**
     * Asks the server about an epay order. An empty response means epay pays here through
     * EpayHandler.pay. A non-empty response carries a message, which is attached to the source
     * with withExtra and sent through the normal channel screen.
     */
    private void payEpay(final ChannelPaymentSource source, final String orderType, final PayResultCallback callback) {
        new ProfileFetchTask(activity, params.getGameId(), params.getChannel(), account.token, source.orderId, new ResultCallback2<ErrorResponse>() {

            @Override
            public void onError(ResultCallback2.ErrorCode errCode, final String message) {
                // Result codes used throughout are 0 success, 1 channel error, 2 unknown outcome
                // and 3 logout. retry re-runs this method with the same source, order type and
                // callback.
                handlePayError(errCode, message, new AbstractPayActivity.RetryCallback() {
                    @Override
                    public void retry() {
                        payEpay(source, orderType, callback);
                    }

                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void fail() {
                        callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
                    }

                    @Override
                    public void logout() {
                        callback.onResult(3, PaymentResult.USER_LOGOUT, message);
                    }
                });
            }

            @Override
            public void onSuccess(ErrorResponse response) {
                if (response.isEmpty()) {
                    new EpayHandler(activity, new EpayHandler.Callback() {
                        @Override
                        public void onFail() {
                            // A local epay failure is reported as code 2 with no message, and a
                            // local success as code 0; each is also sent to stats under "epay".
                            callback.onResult(2, PaymentResult.PAY_CHANNEL_UNKNOWN, null);
                            StatsTracker.reportAppResultSimple(activity, "epay", "fail");
                        }

                        @Override
                        public void onSuccess() {
                            callback.onResult(0, PaymentResult.SUCCESS, null);
                            StatsTracker.reportAppResultSimple(activity, "epay", "success");
                        }
                    }).pay(response);
                } else {
                    payByChannel(source.withExtra(response.message), orderType, callback);
                }
            }
        }).execute();
    }

    /**
     * Epay when the channel is picked directly by dispatchPay: no channel screen fallback, and the
     * response goes to meldaTo instead of pay.
     */
    private void payEpayDirect(String orderNo, PayResultCallback callback) {
        // Uses UserInfoFetchTask rather than ProfileFetchTask, and its EmptyResponse is handed
        // whole to EpayHandler.
        new UserInfoFetchTask(activity, params.getGameId(), params.getChannel(), account.token, orderNo,
                new ResultCallback2<EmptyResponse>() {
                    @Override
                    public void onError(ResultCallback2.ErrorCode errCode, final String message) {
                        handlePayError(errCode, message, new AbstractPayActivity.RetryCallback() {
                            @Override
                            public void retry() {
                                payEpayDirect(orderNo, callback);
                            }

                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void fail() {
                                callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
                            }

                            @Override
                            public void logout() {
                                callback.onResult(3, PaymentResult.USER_LOGOUT, message);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(EmptyResponse response) {
                        new EpayHandler(activity, new EpayHandler.Callback() {
                            @Override
                            public void onFail() {
                                callback.onResult(2, PaymentResult.PAY_CHANNEL_UNKNOWN, null);
                                StatsTracker.reportAppResultSimple(activity, "epay", "fail");
                            }

                            @Override
                            public void onSuccess() {
                                callback.onResult(0, PaymentResult.SUCCESS, null);
                                StatsTracker.reportAppResultSimple(activity, "epay", "success");
                            }
                        }).meldaTo(response);
                    }
                }
        ).execute();
    }

    /**
     * Ecard flow: the server either settles the order, reports a status, or asks for a channel
     * screen through onEmpty.
     */
    private void payEcard(final ChannelPaymentSource source, final String orderType, final PayResultCallback callback) {
        new CheckAccountTask(activity, params.getGameId(), params.getChannel(), account.token, source.orderId,
                new CheckAccountTask.Callback2() {
                    @Override
                    public void onError(ResultCallback2.ErrorCode errCode, final String message) {
                        handlePayError(errCode, message, new AbstractPayActivity.RetryCallback() {
                            @Override
                            public void retry() {
                                payEcard(source, orderType, callback);
                            }

                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void fail() {
                                callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
                            }

                            @Override
                            public void logout() {
                                callback.onResult(3, PaymentResult.USER_LOGOUT, message);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(StatusResponse response) {
                        // Maps the status to a result: locked gives success (0), ok gives channel
                        // error (1) with the server message, and anything else gives unknown (2).
                        // For example, an ok, unlocked status reports code 1 with
                        // response.message.
                        if (response.isLocked()) {
                            callback.onResult(0, PaymentResult.SUCCESS, null);
                        } else {
                            if (response.isOk()) {
                                callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, response.message);
                            } else {
                                callback.onResult(2, PaymentResult.PAY_CHANNEL_UNKNOWN, response.message);
                            }
                        }
                    }

                    @Override
                    public void onEmpty() {
                        // The source is passed on unchanged, with no extra message attached.
                        payByChannel(source, orderType, callback);
                    }
                }).execute();
    }

    /**
     * Channel order request used by dispatchPay for non-epay channels. Unlike the other flows,
     * cancelling the retry dialog here reports code 4 (USER_CANCEL) to the caller.
     */
    private void payChannelOrder(String orderNum, final OrderInit.PayChannel payChannel, final PayChannelCallback callback) {
        new AccountQueryTask2(activity, params.getGameId(), params.getChannel(), account.token, orderNum, payChannel.channelType,
                new ResultCallback2<StatusResponse>() {

                    @Override
                    public void onError(ResultCallback2.ErrorCode errCode, final String message) {
                        handlePayError(errCode, message, new AbstractPayActivity.RetryCallback() {
                            @Override
                            public void retry() {
                                payChannelOrder(orderNum, payChannel, callback);
                            }

                            @Override
                            public void cancel() {
                                callback.onResult(4, PaymentResult.USER_CANCEL, message);
                            }

                            @Override
                            public void fail() {
                                callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
                            }

                            @Override
                            public void logout() {
                                callback.onResult(3, PaymentResult.USER_LOGOUT, message);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(StatusResponse response) {
                        // Same status mapping as payEcard, except for an ok status marked
                        // retryable. That status hands the server message and the same channel
                        // back through onPayChannel instead of reporting code 1.
                        if (response.isLocked()) {
                            callback.onResult(0, PaymentResult.SUCCESS, null);
                        } else {
                            if (response.isOk()) {
                                if (response.retryable) {
                                    callback.onPayChannel(response.message, payChannel);
                                } else {
                                    callback.onResult(1, PaymentResult.PAY_CHANNEL_ERROR, response.message);
                                }
                            } else {
                                callback.onResult(2, PaymentResult.PAY_CHANNEL_UNKNOWN, response.message);
                            }
                        }
                    }
                }).execute();
    }

    /**
     * Launches the pay-result screen for the channel's activity type, which PayChannelUtils picks
     * from the channel type and directPay. A null type means there is no such screen, and the
     * caller gets onError(null).
     */
    private void payByChannel(ChannelPaymentSource source, String orderType, PayResultCallback callback) {
        ActivityLauncher.ActivityType activityType = PayChannelUtils.getActivityForChannel(source.payChannel.channelType, params.directPay);
        if (activityType != null) {
            ChannelOrderSource channelOrderSource = new ChannelOrderSource(params)
                    .setTarget(activityType, source).setOrderId(source.orderId);
            // Direct pay passes only the channel type. Otherwise the screen also gets the order
            // type, display price and pending flag.
            if (params.directPay) {
                channelOrderSource.setChannelType(source.payChannel.channelType);
            } else {
                channelOrderSource.setOrderInfo(orderType, source.payChannel.getDisplayPrice(), source.payChannel.channelType, source.payChannel.pendingFlag);
            }
            openPayResult(channelOrderSource);
            // Only these four channel types report a start event; other channels are launched
            // without stats.
            switch (source.payChannel.channelType) {
                case "bankcard":
                case "huabei":
                case "tenpay":
                case "weixinpay":
                    StatsTracker.reportAppResultSimple(activity, source.payChannel.channelType, "start");
                    break;
            }
        } else {
            // 表示无该渠道的Activity界面
            callback.onError(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // account can be null when no stored account matches params.uid. Every pay path reads
        // account.token or account.uid without a check.
        AccountStore store = new AccountStore(activity, params.getGameId());
        resultNavigator = new PaymentDispatcher(activity, params);
        account = store.accounts().findAccount(params.uid);
    }

    /**
     * Default error handler, in which an ERR_RETRY always asks the user before retrying.
     */
    protected void handlePayError(
            final ResultCallback2.ErrorCode errCode,
            final String message,
            final AbstractPayActivity.RetryCallback callback) {
        handlePayErrorWithRetry(errCode, message, true, callback);
    }

    /**
     * Turns one error code into one RetryCallback outcome. ERR_RETRY retries, after a retry/cancel
     * dialog when needRetryConfirm is set. ERR_LOGOUT logs out. ERR_PASS_VERIFY asks for the
     * password and then retries or cancels. Any other code calls fail, and a null callback drops
     * the error.
     */
    protected void handlePayErrorWithRetry(
            final ResultCallback2.ErrorCode errCode,
            final String message,
            final boolean needRetryConfirm,
            final AbstractPayActivity.RetryCallback callback) {
        if (callback == null) {
            return;
        }
        // The constant is on the left of each comparison, so a null errCode matches no branch and
        // ends in fail().
        if (ResultCallback2.ErrorCode.ERR_RETRY == errCode) {
            if (needRetryConfirm) {
                DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.retry();
                    }
                };
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                };
                // The dialog shows the server message with retry and cancel buttons. Nothing is
                // called back until the user taps one, and the tap then runs retry or cancel.
                getToaster().createDialog(
                        message,
                        PluginHelper.getString(activity, R.string.netease_mpay__retry),
                        retryListener,
                        PluginHelper.getString(activity, R.string.netease_mpay__cancel),
                        cancelListener, false);
            } else {
                callback.retry();
            }
        } else if (ResultCallback2.ErrorCode.ERR_LOGOUT == errCode) {
            callback.logout();
        } else if (ResultCallback2.ErrorCode.ERR_PASS_VERIFY == errCode) {
            PasswordVerifyTask.verifyPassword(activity, params.getGameId(), params.getChannel(),
                    account.uid, account.uid, account.token, new PasswordVerifyTask.PasswordCallback() {
                        @Override
                        public void onCancel() {
                            callback.cancel();
                        }

                        @Override
                        public void onConfirm(String passwd) {
                            // The value from onConfirm replaces account.token, so the retry and
                            // later requests on this account send it.
                            account.token = passwd;
                            callback.retry();
                        }
                    }
            );
        } else {
            callback.fail();
        }
    }

    /**
     * Direct pay always uses PayResultActivity; otherwise LoginManager picks the result screen for
     * this game. The launch uses request code 2.
     */
    protected void openPayResult(ChannelOrderSource channelOrderSource) {
        ActivityLauncher.ActivityType type;
        if (channelOrderSource.directPay) {
            type = ActivityLauncher.ActivityType.PayResultActivity;
        } else {
            type = LoginManager.getPayResultActivity(activity, params.getGameId());
        }
        ActivityLauncher.launch(activity, type, channelOrderSource, null, 2);
    }

    protected void openDepositAmount(OrderPayParams orderPayParams) {
        // The request code is Activity.RESULT_FIRST_USER, which is 1.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SelectDepositAmountActivity, orderPayParams, null, Activity.RESULT_FIRST_USER);
    }

    protected void setTitle(final String title) {
        // A layout without the title view leaves the title unchanged.
        TextView titleView = activity.findViewById(R.id.netease_mpay__title_text);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setTypeface(PluginHelper.getTypeface());
        }
    }

    /**
     * Entry for callers that already hold a channel. It skips pay()'s enabled, app-install and
     * balance checks, sending epay to payEpayDirect and every other channel to payChannelOrder.
     */
    protected void dispatchPay(String orderNo, OrderInit.PayChannel payChannel, PayChannelCallback callback) {
        if ("epay".equals(payChannel.channelType)) {
            payEpayDirect(orderNo, callback);
        } else {
            payChannelOrder(orderNo, payChannel, callback);
        }
    }

    /**
     * Checks run in order, and each failure returns through onError: a disabled channel (its
     * iconUrl is sent as the message), a missing WeChat app, then a missing QQ app. After that, a
     * low balance outside direct pay and without the deposit flag opens the deposit page.
     * Otherwise epay, ecard with enough balance, and all other channels each take their own flow.
     */
    protected void pay(String orderNo, String orderType, OrderInit.PayChannel payChannel, boolean deposit, PayResultCallback callback) {
        if (!payChannel.enabled) {
            callback.onError(payChannel.iconUrl);
            return;
        }
        boolean isWeixinpayError = "weixinpay".equals(payChannel.channelType) && !AppInstallUtil.isWeChatInstalled(activity);
        boolean isTenpayError = "tenpay".equals(payChannel.channelType) && !AppInstallUtil.isQqFamilyInstalled(activity);
        // A missing WeChat app is tolerated when MPayBridge supports pay, and the flow continues;
        // a missing QQ app always stops here.
        if (isWeixinpayError && !MPayBridge.getInstance().isPaySupported()) {
            callback.onError(PluginHelper.getString(activity, R.string.netease_mpay__weixinpay_weixin_not_install));
            StatsTracker.getInstance().reportAppNotInstalled(activity, "weixinpay");
            return;
        } else if (isTenpayError) {
            callback.onError(PluginHelper.getString(activity, R.string.netease_mpay__weixinpay_qq_not_install));
            return;
        }
        // Example: an insufficient balance with deposit false and no direct pay opens
        // SelectDepositAmountActivity. The same channel with deposit true skips the deposit page
        // and goes on to the channel flow.
        if (!params.directPay && payChannel.isBalanceInsufficient() && !deposit) {
            final OrderPayParams orderPayParams =
                    new OrderPayParams(params.getSource(), account.uid,
                            1, orderNo, payChannel.getDisplayPrice(), payChannel.balance);
            int accountType = account.loginType;
            // accounts of type 7 log in again before the deposit page opens
            if (7 == accountType) {
                new RetryLoginTask(activity, params.getConfig(), params.getGameId(), params.getChannel(),
                        new RetryLoginTask.RetryListener() {
                            @Override
                            public void onRetry() {
                                openDepositAmount(orderPayParams);
                            }

                            @Override
                            public void onLogout() {
                                callback.onResult(3, PaymentResult.USER_LOGOUT, null);
                            }
                        },
                        account, 3).execute();
            } else {
                openDepositAmount(orderPayParams);
            }
        } else {
            ChannelPaymentSource source =
                    new ChannelPaymentSource(params.getSource(), account.uid, orderNo, payChannel, params.directPay);
            // Ecard with a low balance falls through to payByChannel. That is reachable only in
            // direct pay or with the deposit flag.
            if (payChannel.channelType.equals("epay")) {
                payEpay(source, orderType, callback);
            } else if (payChannel.channelType.equals("ecard") && !payChannel.isBalanceInsufficient()) {
                payEcard(source, orderType, callback);
            } else {
                payByChannel(source, orderType, callback);
            }
        }

    }

    protected void setBackVisible(boolean visible) {
        // Stored so that the system back key does the same as this button.
        backVisible = visible;
        bindTitleButton(activity.findViewById(R.id.netease_mpay__title_back), visible, new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                onBackClick();
            }
        }.enableCustomListener());
    }

    /**
     * Looks up the order result and hands the server JSON to MPayBridge.requestAction. Server
     * errors and bridge failures both go to ORDER_RESULT as errors, while a bridge success is
     * reported as unknown rather than success.
     */
    protected void queryOrderResult(String orderResult) {
        new OrderResultTask(activity, params.getGameId(), params.getChannel(),
                account.token, orderResult, new ResultCallback2<JsonResponse>() {
            @Override
            public void onError(ResultCallback2.ErrorCode errCode, String message) {
                resultNavigator.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, message);
            }

            @Override
            public void onSuccess(JsonResponse response) {
                try {
                    MPayBridge.getInstance().requestAction(activity, response.json,
                            new ActionCallback() {
                                @Override
                                public void onFailed(int code, String message, JSONObject data) {
                                    resultNavigator.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, message);
                                }

                                @Override
                                public void onSuccess(JSONObject data) {
                                    resultNavigator.notifyUnknown(
                                            PayResult.PayRedirectDestination.ORDER_RESULT);
                                }
                            });
                } catch (Exception e) {
                    // Only exceptions thrown while requestAction is being called are caught here.
                    // They redirect to GAME with a generic unknown-error text.
                    Logger2.logError(e);
                    resultNavigator.notifyError(PayResult.PayRedirectDestination.GAME,
                        PluginHelper.getString(activity, R.string.netease_mpay__unknown_error));
                }
            }
        }
        ).execute();
    }

    /**
     * A missing view is ignored. Hiding sets GONE and leaves any earlier listener in place.
     */
    private void bindTitleButton(View view, boolean show, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        if (show) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(listener);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Close visibility is not recorded, so it has no effect on onBackPressedHandled.
     */
    protected void setCloseVisible(boolean show) {
        bindTitleButton(activity.findViewById(R.id.netease_mpay__title_close), show, new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                onCloseClick();
            }
        }.enableCustomListener());
    }

    /**
     * Final, so subclasses cannot change it. It always consumes the back press, choosing back when
     * the back button was last made visible and close otherwise, including before any
     * setBackVisible call.
     */
    @Override
    public final boolean onBackPressedHandled() {
        if (backVisible) {
            onBackClick();
        } else {
            onCloseClick();
        }
        return true;
    }

    /**
     * Package-private abstract methods, so only subclasses in this package can implement them.
     */
    abstract void onCloseClick();

    abstract void onBackClick();

    /**
     * The four outcomes handlePayErrorWithRetry can pick from; it calls one of them per error it
     * handles.
     */
    public interface RetryCallback {

        void retry();

        void cancel();

        void fail();

        void logout();

    }

    public interface PayResultCallback {
        /**
         * resultType codes used here are 0 success, 1 channel error, 2 unknown, 3 logout and 4
         * user cancel. The message may be null.
         */
        void onResult(int resultType, PaymentResult payResult, String message);

        /**
         * Used when no server request was made: a disabled channel, a missing app, or no screen
         * for the channel. The message may be null.
         */
        void onError(String message);
    }

    public interface PayChannelCallback extends PayResultCallback {
        /**
         * Called by payChannelOrder for an ok, retryable status. The first argument is the server
         * message, and the second is the channel that was tried.
         */
        void onPayChannel(String orderType, OrderInit.PayChannel payChannel);
    }

}
