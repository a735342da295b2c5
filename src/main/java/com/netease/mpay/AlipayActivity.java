/*
 * Drives one Alipay payment for an order. onCreate shows a progress layout and starts a QueryTask,
 * and that task's onSuccess or onError callback decides what happens next. On success, the pay
 * info in response.message goes to the cloud bridge when MPayBridge reports both pay support and a
 * plugin callback; otherwise it goes straight to the Alipay SDK's payV2 on a worker thread. Both
 * paths turn the returned resultStatus into a message for the static sHandler, which maps it to
 * success, error or unknown on resultDispatcher. The waitingForResult flag and checkTimer let a
 * resume during a blocking SDK call end the flow as unknown after 3000 ms, and onDestroy cancels
 * that check.
 */
package com.netease.mpay;

import com.netease.mpay.task.base.ResultCallback2;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.netease.mpay.bridge.BridgeParser;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.QueryTask;
import com.netease.mpay.widget.ExecutorHolder;
import com.netease.mpay.widget.StatsTracker;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AlipayActivity extends AbstractPayActivity implements ResultCallback2<MessageResponse> {
    /**
     * Receives every final outcome of the flow. It is created in onCreate before the query starts,
     * and every later callback reports through it.
     */
    private PaymentDispatcher resultDispatcher;

    /**
     * Static, so it is shared by all instances of this class. It stays null until
     * initResultHandler first runs, and both senders check for null before using it.
     */
    private static Handler sHandler;

    private boolean resumed = false;
    /**
     * Written on the payment worker thread and read on the main thread by the resume check, hence
     * volatile.
     */
    private volatile boolean waitingForResult;
    /**
     * Holds the pending resume-time check so that onDestroy can cancel it; null when no check is
     * armed.
     */
    private Timer checkTimer;
    private void setWaitingForResult(boolean value) {
        Logger2.debug("AlipayActivity setWaitingForResult = " + value);
        waitingForResult = value;
    }

    /**
     * Only bits inside the mask change, and the mask here is FLAG_FULLSCREEN, so the effect is to
     * clear the fullscreen bit before either payment path starts. Nothing is done if the activity
     * has no window.
     */
    private void setFullscreenFlags() {
            Window window = activity.getWindow();
            if (window != null)
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public AlipayActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * The casts of params to ChannelPaymentSource throughout this class depend on the wrapper
     * created here.
     */
    protected ChannelPaymentSource createIntentWrapper(Intent intent) {
        return new ChannelPaymentSource(intent);
    }

    protected void initResultHandler() {
        // The handler is static and is replaced on every payment attempt, so a result is dispatched
        // through the handler of the latest attempt.
        sHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String resultStatus = null;
                // A message counts only if it has what == 101 and a non-null obj. Anything else
                // leaves resultStatus null, which falls to the unknown branch.
                if ((msg != null) && (101 == msg.what) && (msg.obj != null))
                    resultStatus = (String) msg.obj;
                if (TextUtils.equals(resultStatus, "9000")) {//支付成功
                    Logger2.info("mpay-cloud,applyPayWithExecutor,pay success，9000,retSuccess");
                    resultDispatcher.notifySuccess(PayResult.PayRedirectDestination.ORDER_RESULT);
                } else if (TextUtils.equals(resultStatus, "4000") || TextUtils.equals(resultStatus, "6001")) {
                    Logger2.info("mpay-cloud,applyPayWithExecutor,pay failed，4000或6001,retFailure");
                    resultDispatcher.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, null);
                } else {
                    Logger2.info("mpay-cloud,applyPayWithExecutor,pay unknown");
                    resultDispatcher.notifyUnknown(PayResult.PayRedirectDestination.ORDER_RESULT);
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        // Must exist before launchPaymentTask runs, since the query callbacks report through it.
        resultDispatcher = new PaymentDispatcher(activity, params);
        setCloseVisible(false);
        // The page name and title come from the pay channel carried in the launching intent.
        setPageName(((ChannelPaymentSource)params).payChannel.channelType);
        setTitle(((ChannelPaymentSource)params).payChannel.channelName);
        launchPaymentTask();
    }

    /**
     * Asks the server for the order's pay info using the game id, channel, account token and order
     * id; the answer comes back to onSuccess or onError on this object. The retry action also
     * calls this, so a retry reruns the whole query.
     */
    protected void launchPaymentTask() {
        new QueryTask(activity, ((ChannelPaymentSource)params).getGameId(),
                ((ChannelPaymentSource)params).getChannel(), account.token,
                ((ChannelPaymentSource)params).orderId, this).start();
    }

    @Override
    public void onError(ResultCallback2.ErrorCode errorCode, final String message) {
        // handlePayError chooses one of the four actions. Retry starts the query again, and the
        // other three each end the flow with a different dispatcher outcome that carries the
        // server message.
        handlePayError(errorCode, message, new RetryCallback() {
            @Override
            public void retry() {
                launchPaymentTask();
            }

            @Override
            public void cancel() {
                resultDispatcher.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, message);
            }

            @Override
            public void fail() {
                resultDispatcher.notifyChannelFailure(PayResult.PayRedirectDestination.ORDER_RESULT, message);
            }

            @Override
            public void logout() {
                resultDispatcher.notifyLogout(PayResult.PayRedirectDestination.ORDER_RESULT, message);
            }
        });
    }

    @Override
    public void onSuccess(MessageResponse response) {
        setFullscreenFlags();

        // The cloud path needs both pay support and a registered plugin callback; if either is
        // missing, the local Alipay SDK is used.
        if (MPayBridge.getInstance().isPaySupported() && MPayBridge.getInstance().hasPluginCallback()) {
            payThroughCloud(response);
        } else {
            startAlipaySdkPay(response);
        }
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createIntentWrapper(intent);
    }

    @Override
    void onBackClick() {
        // A back press ends the flow as unknown and routes to the order result page.
        resultDispatcher.notifyUnknown(PayResult.PayRedirectDestination.ORDER_RESULT);
    }

    /**
     * payV2 blocks until Alipay returns, so it runs on an ExecutorHolder worker rather than the
     * calling thread. The handler is created first so that the result has somewhere to go.
     */
    protected void startAlipaySdkPay(final MessageResponse response) {
        initResultHandler();

        Runnable alipayRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag wraps only the blocking call. The resume-time check relies on it to tell
                // that the SDK has not returned yet.
                setWaitingForResult(true);
                StatsTracker.reportError(activity, "alipay");
                PayTask alipay = new PayTask(activity);
                // Blocks this worker until the Alipay flow finishes. A null result map leaves
                // resultStatus null, which the handler reports as unknown.
                Map<String, String> result = alipay.payV2(response.message, true);
                setWaitingForResult(false);
                String resultStatus = null;
                if (result != null)
                    resultStatus = result.get("resultStatus");

                Message msg = new Message();
                msg.what = 101;
                msg.obj = resultStatus;
                // If no handler exists, the result is dropped here, and only the statistics
                // below still record it.
                if (sHandler != null)
                    sHandler.sendMessage(msg);

                // Statistics skip a null or empty status. Otherwise they follow the same three-way
                // split as the handler; for example, 6001 is recorded as fail together with the
                // full result map.
                if (!TextUtils.isEmpty(resultStatus)) {
                    switch (resultStatus) {
                        case "9000":
                            StatsTracker.reportThirdAppData(activity,"alipay","success",result);
                            break;

                        case "4000":
                        case "6001":
                            StatsTracker.reportThirdAppData(activity,"alipay","fail",result);
                            break;

                        default:
                            StatsTracker.reportThirdAppData(activity,"alipay","unknown",result);
                            break;
                    }
                }
            }
        };
        ExecutorHolder.getInstance().execute(alipayRunnable);
    }

    @Override
    void onCloseClick() {
        // Unlike back, close sends the unknown outcome to the game instead of the order result
        // page.
        resultDispatcher.notifyUnknown(PayResult.PayRedirectDestination.GAME);
    }

    /**
     * Sends the pay info to the cloud bridge as JSON, with m set to payAli and order set to the
     * server message, then acts on the code the bridge returns.
     */
    protected void payThroughCloud(final MessageResponse response) {
        final String pay_info = response.message;

        Logger2.info("mpay-cloud,applyPayWithExecutor,start");
        StatsTracker.reportCloudGamePayStart(activity, "payAli", ((ChannelPaymentSource)params).orderId);

        JSONObject payRequest = new JSONObject();
        // A failed put is only logged, and the JSON is sent as it stands.
        try {
            payRequest.put("m", "payAli");
            payRequest.put("order", pay_info);
        } catch (Exception e) {
            Logger2.logException(e);
        }

        Logger2.info("mpay-cloud,applyPayWithExecutor,alipay给云平台的数据:"+payRequest);
        MPayBridge.getInstance().getPayExecutor().execute(payRequest.toString(), new Callback() {
            @Override
            public void invoke(final int code, final String data) {
                Logger2.info("mpay-cloud,applyPayWithExecutor,收到云平台的数据:i:"+code+";s:"+data);
                // Before the code is handled, a registered failure listener on PayResultPage2 is
                // called with onRetryHint(true).
                if (PayResultPage2.Listeners.failureListener != null) {
                    PayResultPage2.Listeners.failureListener.onRetryHint(true);
                }

                // The handler is recreated after the cloud answers, so this attempt has a handler
                // of its own.
                initResultHandler();

                Runnable alipayRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String errorMessage = null;
                        String result = null;
                        // Code 0 parses the bridge data into a resultStatus and sends it through
                        // sHandler, like the SDK path. Code 10 ends as unknown. Codes 11 and 13
                        // end as an error. Code 12 ends as an error carrying the bridge data. Any
                        // other code returns with no outcome dispatched.
                        switch (code) {
                            case 0:
                                Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_SUCCESS,s:"+data);
                                // The bridge data is parsed in two steps: the getResult string of
                                // the pay result is split into params, and resultStatus is read
                                // from those. If the params are null, result stays null and the
                                // handler reports unknown.
                                String sResult = BridgeParser.parsePayResult(data).getResult();
                                Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_SUCCESS,sResult:"+sResult);
                                Map<String, String> resultParams = BridgeParser.parseParams(sResult);
                                if (null != resultParams) {
                                    result = resultParams.get("resultStatus");
                                }

                                Message msg = new Message();
                                msg.what = 101;
                                msg.obj = result;

                                // With a handler present, the finish is recorded as success
                                // whatever the status is, and the method returns. Without a
                                // handler, control breaks out to record unknown, and no outcome
                                // reaches the dispatcher.
                                if (sHandler != null) {
                                    StatsTracker.reportCloudGamePayFinish(activity, "payAli", ((ChannelPaymentSource)params).orderId, "success");
                                    sHandler.sendMessage(msg);
                                    return;
                                } else {
                                    Logger2.info("mpay-cloud,AlipayActivity.sHandler == null, track unknown");
                                }

                                break;
                            case 10:
                                Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_UNKNOWN");
                                resultDispatcher.notifyUnknown(PayResult.PayRedirectDestination.ORDER_RESULT);
                                break;
                            // Case 11 has no break, so after logging it runs the case 13 code as
                            // well.
                            case 11:
                                Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_FAIL");
                            case 13:
                                Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_ERROR_PARAMETER");
                                Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_FAIL");
                                resultDispatcher.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, errorMessage);
                                return;
                            case 12:
                                Logger2.info("mpay-cloud,applyPayWithExecutor,i == CODE_PAY_USER_CANCEL,s:"+data);
                                StatsTracker.reportCloudGamePayFinish(activity, "payAli", ((ChannelPaymentSource)params).orderId, "cancel");
                                resultDispatcher.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, data);
                                return;
                            default:
                                return;
                        }

                        // Reached only through a break: from case 0 when there is no handler, or
                        // from case 10.
                        StatsTracker.reportCloudGamePayFinish(activity, "payAli", ((ChannelPaymentSource)params).orderId, "unknown");
                    }
                };
                ExecutorHolder.getInstance().execute(alipayRunnable);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        Logger2.debug("AlipayActivity onResumed");

        // The flag is true only while payV2 is blocking on the worker thread. If the page resumes
        // during that time, a check is armed for 3000 ms later.
        if (waitingForResult) {
            Logger2.debug("AlipayActivity schedule for checking");
            // Also kept in a local variable, so the task cancels its own Timer even if checkTimer
            // has since been cleared.
            final Timer timer = new Timer();
            checkTimer = timer;
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Stops the Timer's thread after this single run.
                    timer.cancel();
                    checkTimer = null;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.debug("AlipayActivity checking, waiting = " + waitingForResult);
                            // If payV2 returned within the 3000 ms, the flag is already false and
                            // nothing happens. Otherwise the flag is cleared and the flow ends as
                            // unknown.
                            if (waitingForResult) {
                                setWaitingForResult(false);
                                resultDispatcher.notifyUnknown(PayResult.PayRedirectDestination.ORDER_RESULT);
                            }
                        }
                    });
                }
            }, 3000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resumed = false;
        Logger2.debug("AlipayActivity onPaused");
        // Cancels a pending resume check so that it cannot dispatch after the page is destroyed.
        if (checkTimer != null) {
            Logger2.debug("AlipayActivity AlipayNative scheduled checking cancelled");
            checkTimer.cancel();
            checkTimer = null;
        }
    }
}
