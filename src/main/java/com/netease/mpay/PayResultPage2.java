/*
 * Shows the final result of a payment or a pre-deposit order and, while that result is still open,
 * polls the server until it gets a final status or reaches a deadline. onCreate either launches
 * the pending pay channel and waits for onActivityResult, or builds a PayOutcome from the intent
 * parameters. Both paths then call showResult, which picks the success, failure or loading layout,
 * and start polling when canRetry reports an open status. pollResult reruns OrderQueryTask through
 * Handler delays, replaces the shared result field and redraws the container. Every button, back
 * or close action ends in dispatchAction, which hands the current result to resultNavigator.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.config.model.CommonConfig;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.ChannelOrderSource;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.task.OrderQueryTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;

public class PayResultPage2 extends AbstractPayActivity {

    /**
     * 支付结果.
     */
    private PayOutcome result;
    /**
     * 是否需要轮询.
     */
    private boolean polling;

    /**
     * 结果页面容器.
     */
    private ViewGroup container;

    /**
     * (预充值)返回游戏,继续充值布局.
     */
    private View depositButtonLayout;

    /**
     * 继续支付按钮, 布局中结构.
     */
    private Button payContinueButton;
    /**
     * 继续充值按钮, 布局中结构.
     */
    private Button depositContinueButton;

    /**
     * 普通布局, 支付的时候是(支付)返回游戏,
     * 预充值的时候是(预充值)返回.
     */
    private Button returnGameButton;

    /**
     * Starts empty and is reset to empty in onLoaded; it is set only through setTrackingInfo and
     * is sent with reportCloudGamePayFinish when a cloud-game result is reported.
     */
    private String trackingId = "";
    /**
     * 是否使用重试提示.
     */
    private boolean useRetryHint = false;
    /**
     * 是否为云游戏内微信H5支付.
     * true: 该次支付是云游戏内微信H5支付; false: 常规支付
     */
    private boolean usingCloudGameWxPay = false;

    public PayResultPage2(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Reached from finishPolling when a shortQuery order's polling ends without a final status. It
     * inflates the unknown-result layout into the cleared container and rewires the shared buttons
     * for the current order kind.
     */
    private void showUnknownResult() {
        setPageName(((ChannelOrderSource) params).isDeposit ? "deposit_unknown" : "pay_unknown");
        // Passing a non-null root to inflate attaches the new layout to the container, which
        // resetContainer has just emptied.
        LayoutInflater.from(activity).inflate(R.layout.netease_mpay__pay_result_unknown, resetContainer());
        /**
         * For deposit.
         */
        if (((ChannelOrderSource) params).isDeposit) {
            returnGameButton.setVisibility(View.GONE);

            depositButtonLayout.setVisibility(View.VISIBLE);
            // "Return" leaves with CONTINUE_PAY and "continue" with CONTINUE_DEPOSIT; each click
            // is also sent to StatsTracker under its own label.
            payContinueButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    dispatchAction(PayResult.PayRedirectDestination.CONTINUE_PAY);
                    StatsTracker.getInstance().trackPageButtonClick(activity, "return");
                }
            }.enableCustomListener());
            depositContinueButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    dispatchAction(PayResult.PayRedirectDestination.CONTINUE_DEPOSIT);
                    StatsTracker.getInstance().trackPageButtonClick(activity, "continue");
                }
            }.enableCustomListener());
        }
        /**
         * For pay.
         */
        else {
            returnGameButton.setVisibility(View.VISIBLE);
            returnGameButton.setText(R.string.netease_mpay__return_game);
            returnGameButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    dispatchAction(PayResult.PayRedirectDestination.CONTINUE_PAY);
                    StatsTracker.getInstance().trackPageButtonClick(activity, "return");
                }
            }.enableCustomListener());

            depositButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Emptying the container first means each show method replaces the previous result view
     * instead of stacking another one under it. This returns null until initView has set the
     * container.
     */
    private ViewGroup resetContainer() {
        if (null != container) {
            container.removeAllViews();
        }
        return container;
    }

    /**
     * Example traces: status 0 on a pay order shows pay success; status 0 on a deposit with
     * balance 120 shows deposit success with 120; status 0 on a deposit with a null balance breaks
     * out to loading; 1, 3 and 4 show failure; any other value, such as 2 (unknown), shows
     * loading.
     */
    private void showResult() {
        Logger2.info("mpay-cloud,startShowResult,mPayResultCache.payStatus:" + result.status);
        switch (result.status) {
            case 0:
                if (!((ChannelOrderSource) params).isDeposit) {
                    showPaySuccess();
                    return;
                }

                if (null != result.balance) {
                    showDepositSuccess(result.balance);
                    return;
                }

                // A deposit counted as successful but without a balance yet is shown as still
                // loading, and canRetry keeps polling for this case.
                break;
            case 1:
            case 3:
            case 4:
                showPayFailure(result.errorMessage);
                return;
        }

        showLoading();
    }

    /**
     * Runs one OrderQueryTask, and its callback decides whether to call this method again.
     * Interval is a delay in milliseconds, while deadline is an absolute System.currentTimeMillis
     * value that stays fixed across the whole chain of calls.
     */
    private void pollResult(final long interval, final long deadline) {
        ResultCallback2<StatusResponse> callback = new ResultCallback2<StatusResponse>() {

            // Example with a 3000 ms interval: 5000 ms before the deadline it queries again after
            // 3000 ms; 2000 ms before the deadline it only waits those 2000 ms and then finishes
            // without another query; at or past the deadline it finishes at once.
            private void scheduleNext() {
                long now = System.currentTimeMillis();
                if (now >= deadline)
                    finishPolling();
                else if (now + interval <= deadline)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pollResult(interval, deadline);
                        }
                    }, interval);
                else
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishPolling();
                        }
                    }, deadline - System.currentTimeMillis());
            }

            // A deposit that times out shows the failure page with no message, which falls back to
            // the generic try-later text. A pay order shows the unknown page when shortQuery is
            // set, and otherwise leaves at once with the current result.
            private void finishPolling() {
                if (((ChannelOrderSource) params).isDeposit) {
                    showPayFailure(null);
                    return;
                }

                if (((ChannelOrderSource) params).shortQuery) {
                    showUnknownResult();
                } else {
                    dispatchAction(PayResult.PayRedirectDestination.CONTINUE_PAY);
                }
            }

            @Override
            public void onError(ResultCallback2.ErrorCode code, String message) {
                scheduleNext();
            }

            @Override
            public void onSuccess(StatusResponse statusResponse) {
                // A locked status counts as success. For a deposit, subCode is kept as the balance
                // and shown on the success page.
                if (statusResponse.isLocked()) {
                    result = new PayOutcome(
                            PayOutcome.STATUS_SUCCESS,
                            PaymentResult.SUCCESS,
                            null,
                            ((ChannelOrderSource) params).isDeposit ? statusResponse.subCode : null
                    );
                    /**
                     * For deposit.
                     */
                    if (((ChannelOrderSource) params).isDeposit) {
                        showDepositSuccess(statusResponse.subCode);
                    }
                    /**
                     * For pay.
                     */
                    else {
                        showPaySuccess();
                    }
                } else if (statusResponse.isOk()) {
                    result = new PayOutcome(
                            PayOutcome.STATUS_FAILED,
                            PaymentResult.PAY_CHANNEL_ERROR,
                            statusResponse.message,
                            null
                    );
                    if (statusResponse.retryable) {
                        // A retryable failure is marked consumed and returned straight away
                        // through CONTINUE_PAY, with no failure page shown.
                        result.markConsumed();
                        /**
                         * 为可重试的,本次直接返回.
                         */
                        dispatchAction(PayResult.PayRedirectDestination.CONTINUE_PAY);
                    } else {
                        showPayFailure(statusResponse.message);
                    }
                } else {
                    // Neither locked nor ok means the result is still pending, so another query is
                    // scheduled within the deadline.
                    scheduleNext();
                }
            }
        };

        // The order id comes from params, which onActivityResult switches to the pending order's
        // id before polling starts.
        OrderQueryTask task = new OrderQueryTask(
                activity,
                ((ChannelOrderSource) params).getGameId(),
                ((ChannelOrderSource) params).getChannel(),
                ((ChannelOrderSource) params).orderId,
                false,
                callback
        );
        /**
         * 预充值,查询充值结果.
         */
        if (((ChannelOrderSource) params).isDeposit) {
            // For deposits, queryDeposit is called on the task before execute runs the query.
            task.queryDeposit();
        }
        task.execute();
    }

    /**
     * Prepares the WebView that plays the processing animation from a bundled asset page. It
     * removes the three named JavaScript interfaces, hides the scroll bars and uses a transparent
     * background so the page sits on the result layout.
     */
    private static void initLoadingWebView(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.loadUrl("file:///android_asset/netease_mpay/processing.html");
    }

    /**
     * Clears the two one-shot flags so a later result page does not reuse them, then forwards the
     * current status, payment result, message and consumed flag. The result field must be set
     * first, which onCreate does on both of its paths.
     */
    private void dispatchAction(PayResult.PayRedirectDestination destination) {
        if (usingCloudGameWxPay) {
            usingCloudGameWxPay = false;
        }

        if (useRetryHint) {
            useRetryHint = false;
        }

        resultNavigator.dispatchPayResult(destination, result.status, result.paymentResult, result.errorMessage, result.consumed, false);
    }

    /**
     * Example: a balance of 120 shows "120" followed by the unit string; a null or negative
     * balance hides the balance line. The single return button is hidden in favour of the two
     * deposit buttons.
     */
    private void showDepositSuccess(Integer balance) {
        setPageName("deposit_success");
        LayoutInflater inflater = LayoutInflater.from(activity);
        View resultView = inflater.inflate(R.layout.netease_mpay__deposit_result_success, resetContainer());

        TextView userNamePosition = resultView.findViewById(R.id.netease_mpay__username);
        userNamePosition.setText(account.name);

        TextView dianPosition = resultView.findViewById(R.id.netease_mpay__user_balance_amount);
        if (null != balance && balance >= 0) {
            dianPosition.setText(balance + PluginHelper.getString(activity, R.string.netease_mpay__price_unit_dian));

            dianPosition.setVisibility(View.VISIBLE);
        } else {
            dianPosition.setVisibility(View.GONE);
        }

        returnGameButton.setVisibility(View.GONE);

        depositButtonLayout.setVisibility(View.VISIBLE);
        payContinueButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dispatchAction(PayResult.PayRedirectDestination.CONTINUE_PAY);
                StatsTracker.getInstance().trackPageButtonClick(activity, "return");
            }
        }.enableCustomListener());
        depositContinueButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dispatchAction(PayResult.PayRedirectDestination.CONTINUE_DEPOSIT);
                StatsTracker.getInstance().trackPageButtonClick(activity, "continue");
            }
        }.enableCustomListener());
    }

    /**
     * Reports a cloud-game failure once, if flagged, then fills the failure layout with a title
     * that depends on the order kind and a reason line.
     */
    private void showPayFailure(String errorMessage) {
        Logger2.info("mpay-cloud,PayResultActivity,showPayFailure");

        trackFailureIfCloud();

        setPageName(((ChannelOrderSource) params).isDeposit ? "deposit_fail" : "pay_fail");
        LayoutInflater inflater = LayoutInflater.from(activity);
        View resultView = inflater.inflate(R.layout.netease_mpay__pay_result_failure, resetContainer());

        TextView orderResultPosition = resultView.findViewById(R.id.netease_mpay__order_result);
        orderResultPosition.setText(((ChannelOrderSource) params).isDeposit ? R.string.netease_mpay__prepay_result_failed : R.string.netease_mpay__pay_fail);

        TextView payFailureReasonPosition = resultView.findViewById(R.id.netease_mpay__pay_failure_reason);
        // The retry hint overrides any server message with the generic try-later text and is
        // cleared once used. Without it, a null or empty message also falls back to that text.
        if (useRetryHint) {
            payFailureReasonPosition.setText(PluginHelper.getString(activity, R.string.netease_mpay__op_failure_and_try_later));

            useRetryHint = false;
        } else {
            payFailureReasonPosition.setText(TextUtils.isEmpty(errorMessage) ?
                    PluginHelper.getString(activity, R.string.netease_mpay__op_failure_and_try_later)
                    : errorMessage);
        }

        /**
         * For deposit.
         */
        if (((ChannelOrderSource) params).isDeposit) {

            returnGameButton.setVisibility(View.GONE);

            depositButtonLayout.setVisibility(View.VISIBLE);
            payContinueButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    dispatchAction(PayResult.PayRedirectDestination.CONTINUE_PAY);
                    StatsTracker.getInstance().trackPageButtonClick(activity, "return");
                }
            }.enableCustomListener());
            depositContinueButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    dispatchAction(PayResult.PayRedirectDestination.CONTINUE_DEPOSIT);
                    StatsTracker.getInstance().trackPageButtonClick(activity, "continue");
                }
            }.enableCustomListener());
        }
        /**
         * For pay.
         */
        else {
            returnGameButton.setVisibility(View.VISIBLE);
            returnGameButton.setText(R.string.netease_mpay__return_game);
            returnGameButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    dispatchAction(PayResult.PayRedirectDestination.CONTINUE_PAY);
                    StatsTracker.getInstance().trackPageButtonClick(activity, "return");
                }
            }.enableCustomListener());

            depositButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * createArgs routes the base class's parameter creation through here, so params holds a
     * ChannelOrderSource, which the casts throughout this class rely on.
     */
    protected ChannelOrderSource createPayParams(Intent intent) {
        return new ChannelOrderSource(intent);
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createPayParams(intent);
    }

    /**
     * Handles the return from the pay channel launched in onCreate. A game destination is
     * forwarded as it stands; other results are shown and then confirmed by polling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler handler) {
        if (handler instanceof PayResult) {
            PayResult resultReceived = (PayResult) handler;
            if (resultReceived.isGameDestination()) {
                /**
                 * 目标为返回游戏.
                 */
                resultNavigator.dispatchResult(
                        resultReceived.redirectDestination,
                        resultReceived.payStatus, resultReceived.paymentResult,
                        resultReceived.reason);

                return;
            }

            /**
             * 非返回游戏, 且存在待支付订单时, 轮询等待最终结果.
             */
            if (null == ((ChannelOrderSource) params).pendingPayOrder || requestCode != 0) {
                return;
            }

            ((ChannelOrderSource) params).setResult(resultReceived.payStatus, resultReceived.paymentResult, resultReceived.reason);
            ((ChannelOrderSource) params).setOrderId(((ChannelOrderSource) params).pendingPayOrder.orderId);

            // initView(false) in onCreate left the container invisible while the pay channel was
            // running.
            if (null != container) {
                container.setVisibility(View.VISIBLE);
            }

            result = new PayOutcome(resultReceived.payStatus, resultReceived.paymentResult, resultReceived.reason, null);
            showResult();

            // The polling flag is read later by the startPolling runnable and by onFocusChanged.
            polling = result.canRetry(((ChannelOrderSource) params).isDeposit);
            startPolling(false);

            Logger2.debug("PayResultActivity: on activity result, start polling");
        }
    }

    /**
     * Only in landscape, as judged from the SDK config, the content view is rebuilt. The
     * container's visibility is kept and the current result is redrawn. initView replaces the
     * container and button fields, so views found before this are no longer on screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (SdkSupportUtils.isLandscapeOrientation(activity, ((ChannelOrderSource) params).getSdkConfig())) {
            if (null != container && container.getVisibility() == View.VISIBLE)
                initView(true);
            else
                initView(false);

            showResult();
        }
    }

    /**
     * With both a pending channel and a pending order, it shows an empty, hidden page and launches
     * the channel. Otherwise it shows the result passed in the intent at once and arms polling if
     * that result is still open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        polling = false;
        if (null != ((ChannelOrderSource) params).pendingPayChannel && null != ((ChannelOrderSource) params).pendingPayOrder) {
            // The unknown outcome is a placeholder so dispatchAction has a result to send if the
            // user leaves before the channel returns.
            result = new PayOutcome(PayOutcome.STATUS_UNKNOWN, PaymentResult.PAY_CHANNEL_ERROR, null, null);
            initView(false);
            ActivityLauncher.launch(activity, ((ChannelOrderSource) params).pendingPayChannel, ((ChannelOrderSource) params).pendingPayOrder, null, 0);
        } else {
            result = new PayOutcome(((ChannelOrderSource) params).payStatus, ((ChannelOrderSource) params).paymentResult, ((ChannelOrderSource) params).reason, ((ChannelOrderSource) params).balance);
            initView(true);
            showResult();
            polling = result.canRetry(((ChannelOrderSource) params).isDeposit);
            startPolling(false);

            Logger2.debug("PayResultActivity: on create, start polling");
        }
    }

    /**
     * Must run before any show method, since they all use the container and the button fields that
     * this method fills from the newly set layout.
     */
    private void initView(boolean visible) {
        activity.setContentView(R.layout.netease_mpay__pay_result);
        container = activity.findViewById(R.id.netease_mpay__pay_result);
        container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        setCloseVisible(true);
        setBackVisible(false);
        setTitle(PluginHelper.getString(activity,
                ((ChannelOrderSource) params).isDeposit ? R.string.netease_mpay__deposit_result_page_title : R.string.netease_mpay__pay_result_page_title));

        depositButtonLayout = activity.findViewById(R.id.netease_mpay__deposit_button_layout);

        payContinueButton = depositButtonLayout.findViewById(R.id.netease_mpay__pay_continue);
        depositContinueButton = depositButtonLayout.findViewById(R.id.netease_mpay__deposit_continue);

        returnGameButton = activity.findViewById(R.id.netease_mpay__return_game);
    }

    /**
     * When the window regains focus while polling is still armed, polling starts at once instead
     * of after the 2000 ms delay.
     */
    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        Logger2.debug("PayResultActivity: on focus changed : " + hasFocus);
        if (hasFocus && polling)
            startPolling(true);
    }

    /**
     * With asap set, the runnable runs on the calling thread; otherwise it is posted with a 2000
     * ms delay. Interval and timeout come from CommonConfig, which uses the mobile-card result
     * type when channelType is "mobilecard". shortQuery caps the timeout at 7000 ms, so with that
     * cap polling stops about 7 seconds after it begins.
     */
    private void startPolling(boolean asap) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (UiUtils.isActivityAlive(activity))
                    return;
                // The flag is checked and cleared under the activity's lock, so when the delayed
                // run and a focus-triggered run both fire, only the first one starts pollResult.
                synchronized (activity) {
                    if (!polling)
                        return;
                    polling = false;
                }

                /**
                 * 使用交易查询结果的轮询参数.
                 */
                CommonConfig config = new CommonConfigStore(activity).getCommonConfig();
                CommonConfig.ResultType resultType = "mobilecard".equals(((ChannelOrderSource) params).channelType)
                        ? CommonConfig.ResultType.MCARD_PAY_RESULT : CommonConfig.ResultType.PAY_RESULT;
                long interval = config.getPollingInterval(resultType);
                long deadline = config.getPollingTimeout(resultType);

                if (((ChannelOrderSource) params).shortQuery) {
                    deadline = 7000;
                }

                // The relative timeout becomes an absolute deadline here, which pollResult and
                // scheduleNext compare against the clock.
                pollResult(interval, System.currentTimeMillis() + deadline);
            }
        };
        if (asap)
            r.run();
        else
            new Handler().postDelayed(r, 2000);
    }

    /**
     * Reports a cloud-game success once, if flagged. When a QR-code message is present, it
     * replaces the order detail; otherwise the game icon (if one loads), the product name and the
     * formatted price are shown.
     */
    private void showPaySuccess() {
        Logger2.info("mpay-cloud,PayResultActivity,showPaySuccess");

        trackSuccessIfCloud();

        setPageName("pay_success");
        LayoutInflater inflater = LayoutInflater.from(activity);
        View resultView = inflater.inflate(R.layout.netease_mpay__pay_result_success, resetContainer());

        TextView extraQrCodeMsg = resultView.findViewById(R.id.netease_mpay__ext_qr_code_pay_message);
        View payOrderDetail = resultView.findViewById(R.id.netease_mpay__pay_result_order_detail);
        if (null != ((ChannelOrderSource) params).qrCodePayMessage) {
            payOrderDetail.setVisibility(View.GONE);
            extraQrCodeMsg.setVisibility(View.VISIBLE);
            extraQrCodeMsg.setText(((ChannelOrderSource) params).qrCodePayMessage);
        } else {
            extraQrCodeMsg.setVisibility(View.GONE);
            payOrderDetail.setVisibility(View.VISIBLE);

            Drawable loadedDrawable = GameIconLoader.loadGameIcon(activity);
            if (null != loadedDrawable) {
                ImageView imageView = resultView.findViewById(R.id.netease_mpay__game_icon);
                imageView.setImageDrawable(loadedDrawable);
            }

            TextView payProductName = activity.findViewById(R.id.netease_mpay__product_name);
            payProductName.setText(((ChannelOrderSource) params).productName);

            TextView payResultPricePosition = activity.findViewById(R.id.netease_mpay__pay_result_price);
            payResultPricePosition.setText(OrderInit.formatPriceWithUnit(activity, ((ChannelOrderSource) params).price));
        }

        returnGameButton.setVisibility(View.VISIBLE);
        returnGameButton.setText(R.string.netease_mpay__return_game);
        returnGameButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dispatchAction(PayResult.PayRedirectDestination.CONTINUE_PAY);
                StatsTracker.getInstance().trackPageButtonClick(activity, "return");
            }
        }.enableCustomListener());

        depositButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Clearing the flag after reporting keeps a redraw from reporting the same result twice;
     * dispatchAction also clears it.
     */
    private void trackSuccessIfCloud() {
        if (usingCloudGameWxPay) {
            Logger2.info("mpay-cloud,PayResultActivity,showPaySuccess,isUsingCloudGameWxPay == true, so track RESULT_SUCCESS");

            StatsTracker.reportCloudGamePayFinish(activity, "payH5", trackingId, "success");
            usingCloudGameWxPay = false;
        }
    }

    /**
     * Shows the animated querying page. Its return button reads "return" for deposits and "return
     * game" for payments, and the wait message has its own mobile-card variant.
     */
    private void showLoading() {
        setPageName(((ChannelOrderSource) params).isDeposit ? "deposit_loading" : "pay_loading");
        LayoutInflater inflater = LayoutInflater.from(activity);
        View resultView = inflater.inflate(R.layout.netease_mpay__pay_result_querying, resetContainer());

        WebView webView = resultView.findViewById(R.id.netease_mpay__loading_animation);
        initLoadingWebView(webView);

        returnGameButton.setVisibility(View.VISIBLE);
        returnGameButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dispatchAction(PayResult.PayRedirectDestination.CONTINUE_PAY);
                StatsTracker.getInstance().trackPageButtonClick(activity, "return");
            }
        }.enableCustomListener());

        depositButtonLayout.setVisibility(View.GONE);

        returnGameButton.setText(
                ((ChannelOrderSource) params).isDeposit ? R.string.netease_mpay__return : R.string.netease_mpay__return_game);

        TextView loadingMessage = activity.findViewById(R.id.netease_mpay__pay_wait_result);
        loadingMessage.setText(
                "mobilecard".equals(((ChannelOrderSource) params).channelType) ? R.string.netease_mpay__pay_wait_mcard_paying : R.string.netease_mpay__pay_wait_paying);
    }

    private void trackFailureIfCloud() {
        if (usingCloudGameWxPay) {
            Logger2.info("mpay-cloud,PayResultActivity,showPayFailure,isUsingCloudGameWxPay == true, so track RESULT_FAIL");

            StatsTracker.reportCloudGamePayFinish(activity, "payH5", trackingId, "fail");
            usingCloudGameWxPay = false;
        }
    }

    /**
     * Back leaves with CONTINUE_PAY, while close leaves with GAME and is also tracked as a "close"
     * click.
     */
    @Override
    void onBackClick() {
        dispatchAction(PayResult.PayRedirectDestination.CONTINUE_PAY);
    }

    @Override
    void onCloseClick() {
        dispatchAction(PayResult.PayRedirectDestination.GAME);
        StatsTracker.getInstance().trackPageButtonClick(activity, "close");
    }

    /**
     * Each page change is also logged to StatsTracker, so every show method records the page it
     * draws.
     */
    @Override
    public void setPageName(String pageName) {
        super.setPageName(pageName);
        StatsTracker.getInstance().logPageSwitch(activity, pageName);
    }

    /**
     * Called through the static tracking listener; the flag set here decides whether the next
     * success or failure page reports a cloud-game result.
     */
    public void setTrackingInfo(boolean usingWechatPay, String trackingId) {
        this.trackingId = trackingId;
        usingCloudGameWxPay = usingWechatPay;
    }

    public void setUseRetryHint(boolean useHint) {
        this.useRetryHint = useHint;
    }

    /**
     * Points the static listeners at this instance so outside code can set the retry hint and the
     * tracking info. A later onStart overwrites them, and onLoaded clears them.
     */
    @Override
    public void onStart() {
        super.onStart();
        Listeners.failureListener = new Listeners.RetryHintListener() {
            @Override
            public void onRetryHint(boolean useRetryHint) {
                setUseRetryHint(useRetryHint);
            }
        };
        Listeners.trackingListener = new Listeners.TrackingListener() {
            @Override
            public void onTracking(boolean useWxH5AuthLogin, String trackingId) {
                setTrackingInfo(useWxH5AuthLogin, trackingId);
            }
        };
    }

    /**
     * Drops the static references to this page and resets all three one-shot values to their
     * defaults.
     */
    @Override
    public void onLoaded() {
        super.onLoaded();
        Listeners.failureListener = null;
        Listeners.trackingListener = null;

        trackingId = "";
        useRetryHint = false;
        usingCloudGameWxPay = false;
    }

    /**
     * Static hooks that hold at most one listener of each kind; whichever page last ran onStart
     * receives the calls.
     */
    static class Listeners {
        interface RetryHintListener {
            void onRetryHint(boolean useRetryHint);
        }

        public static RetryHintListener failureListener;

        interface TrackingListener {
            void onTracking(boolean bindable, String trackingId);
        }

        public static TrackingListener trackingListener;
    }

    /**
     * Status values are 0 success, 1 failed and 2 unknown; showResult also treats 3 and 4 as
     * failure.
     */
    private static class PayOutcome {
        private final static int STATUS_FAILED = 1;
        private final static int STATUS_SUCCESS = 0;
        private final static int STATUS_UNKNOWN = 2;

        int status;

        PaymentResult paymentResult;
        String errorMessage;

        Integer balance;

        /**
         * Set only by markConsumed, for a retryable server failure, and passed on by
         * dispatchAction.
         */
        boolean consumed;

        PayOutcome(int status, PaymentResult paymentResult, String errorMessage, Integer balance) {
            this.status = status;
            this.paymentResult = paymentResult;
            this.errorMessage = errorMessage;
            this.balance = balance;
        }

        private void markConsumed() {
            consumed = true;
        }

        /**
         * Examples: a deposit with status 0 and a null balance gives true; a deposit with status 0
         * and balance 50 gives false; a payment with status 2 gives true; status 1 gives false for
         * both order kinds.
         */
        private boolean canRetry(boolean isDeposit) {
            /**
             * 预充值可重试的条件: (status == unknown) 或者 (status == success 但是balance为null时)
             */
            if (isDeposit) {
                if (STATUS_UNKNOWN == status || (STATUS_SUCCESS == status && null == balance)) {
                    return true;
                }

                return false;
            }

            /**
             * 支付可重试的条件: (status == unknown)
             */
            if (STATUS_UNKNOWN == status) {
                return true;
            }

            return false;
        }
    }
}
