/*
 * Pays an order through UnionPay. It checks the order on the server with AccountCheckTask2, passes
 * the returned message to NEPAggregatePay, and reports the outcome through PaymentDispatcher. When
 * the UnionPay app is absent and the channel has a tip, a dialog first offers a download through
 * appChecker. The payment callback and focus handling share waitingForResult, so returning to the
 * window without a callback still ends in an unknown result.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.AccountCheckTask2;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;
import com.netease.nepaggregate.sdk.open.NEPAggregatePay;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayCallback;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult;

import java.util.HashMap;
import java.util.Map;

public class YunShanFuPay extends AbstractPayActivity {
    /**
     * Set true just before the UnionPay call and cleared by its callback or by the delayed focus
     * check; volatile so that a write in one of these is seen by the other.
     */
    private volatile boolean waitingForResult;
    private UiUtils.TimedGate<String> appChecker;
    private PaymentDispatcher resultHandler;

    public YunShanFuPay(FragmentActivity con) {
        super(con);
    }

    protected ChannelPaymentSource parseIntent(Intent args) {
        return new ChannelPaymentSource(args);
    }

    @Override
    protected BaseIntentParams createArgs(Intent args) {
        return parseIntent(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onFire re-checks for the UnionPay package. On a recommended channel a still-missing app
        // ends with an error; on other channels payment starts even without the app. shouldDelay
        // opens the given data as a URL and returns whether it opened.
        appChecker = new UiUtils.TimedGate<String>() {
            @Override
            public void onFire() {
                if (((ChannelPaymentSource) params).payChannel.recommended && !AppInstallUtil.isPackagePresent(activity, "com.unionpay")) {
                    resultHandler.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, null);
                } else {
                    startPay();
                }
            }

            @Override
            public boolean shouldDelay(String data) {
                return UiUtils.openUrl(activity, data);
            }
        };

        // The progress layout stays on screen while the account check and payment run.
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        setCloseVisible(false);
        setBackVisible(((ChannelPaymentSource) params).showBack);
        setTitle(((ChannelPaymentSource) params).payChannel.channelName);
        resultHandler = new PaymentDispatcher(activity, params);
        // The download dialog appears only when the app is missing and the tip is non-empty. The
        // dialog shows the channel's note, while the tip is passed to appChecker as the download
        // URL.
        if (!AppInstallUtil.isPackagePresent(activity, "com.unionpay") && !TextUtils.isEmpty(((ChannelPaymentSource) params).payChannel.tip)) {
            Alerters alerters = getToaster();
            alerters.createDialog(((ChannelPaymentSource) params).payChannel.note, PluginHelper.getString(activity, R.string.netease_mpay__go_download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (appChecker != null) {
                        appChecker.start(((ChannelPaymentSource) params).payChannel.tip);
                    }
                }
            }, PluginHelper.getString(activity, ((ChannelPaymentSource) params).payChannel.recommended ? R.string.netease_mpay__cancel : R.string.netease_mpay__continue_pay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (((ChannelPaymentSource) params).payChannel.recommended) {
                        resultHandler.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, null);
                    } else {
                        startPay();
                    }
                }
            }, false);
        } else {
            startPay();
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        Logger2.log("YunShanFuPayActivity onWindowFocusChanged = " + hasFocus);
        if (appChecker != null) {
            appChecker.handleResult(hasFocus);
        }
        // Example: focus returns at t=0 with waitingForResult true; if no UnionPay callback has
        // cleared the flag by t=3000 ms, the runnable clears it and reports unknown. Repeated
        // focus gains schedule more runnables, but once the flag is cleared they report nothing.
        if (hasFocus && waitingForResult) {
            Logger2.log("YunShanFuPayActivity schedule for checking");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger2.log("YunShanFuPayActivity checking, waiting = " + waitingForResult);
                    if (waitingForResult) {
                        waitingForResult = false;
                        resultHandler.notifyUnknown(PayResult.PayRedirectDestination.ORDER_RESULT);
                    }
                }
            }, 3000);
        }
    }

    @Override
    void onBackClick() {
        // Back leads to the order result page and close leads back to the game; both report an
        // unknown outcome rather than a cancel.
        resultHandler.notifyUnknown(PayResult.PayRedirectDestination.ORDER_RESULT);
    }

    @Override
    void onCloseClick() {
        resultHandler.notifyUnknown(PayResult.PayRedirectDestination.GAME);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (appChecker != null) {
            appChecker.finish();
        }
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        if (appChecker != null) {
            appChecker.cancel();
        }
    }

    private void startPay() {
        // The check needs the logged-in account's token and the order id. In handlePayError, retry
        // repeats this check, cancel and fail end with an error on the order result page, and
        // logout ends with a logout result.
        new AccountCheckTask2(activity, ((ChannelPaymentSource) params).getAppId(), ((ChannelPaymentSource) params).getChannel(), account.token, ((ChannelPaymentSource) params).orderId, new ResultCallback2<MessageResponse>() {
            @Override
            public void onError(ResultCallback2.ErrorCode code, final String err) {
                handlePayError(code, err,
                        new RetryCallback() {
                            @Override
                            public void retry() {
                                startPay();
                            }

                            @Override
                            public void cancel() {
                                resultHandler.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, err);
                            }

                            @Override
                            public void fail() {
                                resultHandler.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, err);
                            }

                            @Override
                            public void logout() {
                                resultHandler.notifyLogout(PayResult.PayRedirectDestination.ORDER_RESULT, err);
                            }
                        });
            }

            @Override
            public void onSuccess(MessageResponse result) {
                StatsTracker.reportError(activity, "yunshanfu");
                // Set before handing off so the focus check in onFocusChanged can report a result
                // if no callback ever arrives.
                waitingForResult = true;
                NEPAggregatePay unionPay = new NEPAggregatePay(activity);
                unionPay.unionPay(result.message, new NEPAggregatePayCallback() {
                    @Override
                    public void onResult(NEPAggregatePayResult unionPayResult) {
                        waitingForResult = false;
                        // A null result or any non-SUCCESS code is reported as unknown, not as an
                        // error. payCode and payDesc are added to the stats only when a result
                        // object exists.
                        if (unionPayResult == null || NEPAggregatePayResult.PayCode.SUCCESS != unionPayResult.code) {
                            resultHandler.notifyUnknown(PayResult.PayRedirectDestination.ORDER_RESULT);
                            Map<String, Object> extParams = null;
                            if (unionPayResult != null) {
                                extParams = new HashMap<>();
                                extParams.put("payCode", unionPayResult.code.getPayCode());
                                extParams.put("payDesc", unionPayResult.code.getPayDesc());
                            }
                            StatsTracker.reportThirdAppData(activity, "yunshanfu", "fail", extParams);
                        } else {
                            resultHandler.notifySuccess(PayResult.PayRedirectDestination.ORDER_RESULT);
                            StatsTracker.reportAppResultSimple(activity, "yunshanfu", "success");
                        }
                    }
                });
            }
        }).execute();
    }
}
