/*
 * Runs a channel payment in a web view for a stored account and reports the outcome through a
 * PaymentDispatcher. onCreate looks up the account for the intent's game and uid, sets up the
 * title bar, then hands off to the subclass's onRetry. Failures come back through handleError.
 * showPayPage and showCloudPayPage store the server response and build a TimedGate in
 * pageCallback. The gate starts either at once with the response's account URL, or later, when
 * shouldOverrideUrlLoading sees a URL matching the response's password pattern. Focus, stop and
 * page-loaded events are forwarded to the gate.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.server.response.AccountCredentialResponse;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.task.base.ResultCallback2.ErrorCode;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.LoadingDialog;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.webview.BaseWebView2;

import org.json.JSONObject;

public abstract class ChannelLinkPayActivity extends BaseWebView2 {
    /**
     * Set in onCreate; setup stops there if it is null or has an empty token.
     */
    protected Account payInfo;
    /**
     * Created first in onCreate, because the failed account lookup already reports through it;
     * every logout, error and unknown outcome goes to the order result destination.
     */
    protected PaymentDispatcher controller;
    /**
     * Built by the latest showPayPage or showCloudPayPage call and null before that, so each
     * lifecycle hook checks for null first.
     */
    protected UiUtils.TimedGate pageCallback;
    /**
     * Created only on the branch that loads the URL in the web view; the gate's shouldDelay
     * dismisses it if it is still showing.
     */
    private LoadingDialog loadingDialog;
    /**
     * Kept so shouldOverrideUrlLoading can test later URLs against its password pattern.
     */
    private AccountCredentialResponse response;

    public ChannelLinkPayActivity(FragmentActivity activity) {
        super(activity, R.layout.netease_mpay__channel_link_pay, R.id.netease_mpay__link_pay_webview);
        SdkSupportUtils.applyLoginTheme(activity);
    }

    /**
     * Runs at the end of onCreate and again from the retry button of the ERR_RETRY dialog, so it
     * must cope with being called more than once.
     */
    abstract void onRetry();

    /**
     * Read by showPayPage's gate: when false, the URL is not opened and shouldDelay returns false.
     */
    abstract boolean canDeliverResult();

    @Override
    protected com.netease.mpay.intent.BaseIntentParams createArgs(Intent intent) {
        return parseIntent(intent);
    }

    /**
     * Subclasses may override this, but the rest of the class casts params to
     * ChannelPaymentSource, so the result must be one.
     */
    protected ChannelPaymentSource parseIntent(Intent intent) {
        return new ChannelPaymentSource(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkSupportUtils.applyWindowStyle(activity, activity.getWindow());
        controller = new PaymentDispatcher(activity, params);
        payInfo = new AccountStore(activity, ((ChannelPaymentSource) params).getGameId())
                .accounts()
                .findAccount(((ChannelPaymentSource) params).uid);
        // A missing account or empty token sends a login-expired logout notice and returns before
        // the title bar is set up or onRetry is called.
        if (payInfo == null || TextUtils.isEmpty(payInfo.token)) {
            controller.notifyLogout(PayResult.PayRedirectDestination.ORDER_RESULT, PluginHelper.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            return;
        }
        ((TextView) activity.findViewById(R.id.netease_mpay__title_text)).setText(((ChannelPaymentSource) params).payChannel.channelName);
        // With close hidden, the back button and the back key both lead only to the quit
        // confirmation.
        activity.findViewById(R.id.netease_mpay__title_close).setVisibility(View.GONE);
        View backView = activity.findViewById(R.id.netease_mpay__title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showQuitConfirm();
            }
        }.enableCustomListener());
        onRetry();
    }

    protected void handleError(ErrorCode code, String msg) {
        // Fatal codes are tested first, so they lead to logout even ahead of the ERR_RETRY branch.
        if (code.isFatal()) {
            controller.notifyLogout(PayResult.PayRedirectDestination.ORDER_RESULT, msg);
        } else if (ErrorCode.ERR_RETRY == code) {
            // Retry reruns onRetry; cancel reports the same message as a plain error.
            getToaster().createDialog(
                    msg,
                    PluginHelper.getString(activity, R.string.netease_mpay__retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onRetry();
                        }
                    },
                    PluginHelper.getString(activity, R.string.netease_mpay__cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            controller.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, msg);
                        }
                    },
                    false
            );
        } else {
            controller.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, msg);
        }
    }

    protected void showPayPage(AccountCredentialResponse response) {
        // A null response or empty account URL is reported as an error with no message, and no
        // gate is built.
        if (response == null || TextUtils.isEmpty(response.account)) {
            controller.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, null);
            return;
        }

        pageCallback = new UiUtils.TimedGate<String>() {
            @Override
            public boolean shouldDelay(String url) {
                Window window = activity.getWindow();
                if (null != window) {
                    // This clears only FLAG_FULLSCREEN: setFlags changes just the bits in the
                    // mask, and the mask here is FLAG_FULLSCREEN alone.
                    window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The URL goes to UiUtils.openUrl only when the subclass allows delivering a
                // result, and openUrl's return value becomes the gate's answer.
                if (canDeliverResult()) {
                    return UiUtils.openUrl(activity, url);
                }
                return false;
            }

            @Override
            public void onFire() {
                controller.notifyUnknown(PayResult.PayRedirectDestination.ORDER_RESULT);
            }
        };

        // Stored before either branch, so the pattern is in place once the web view starts
        // loading.
        this.response = response;
        // password is used as a regular expression. If it is empty, or the account URL itself
        // matches it, the gate starts at once; otherwise the page loads and the gate waits for a
        // matching URL.
        if (TextUtils.isEmpty(response.password) || response.account.matches(response.password)) {
            pageCallback.start(response.account);
        } else {
            loadingDialog = LoadingDialog.create(activity, true);
            loadingDialog.setCanceledOnTouchOutside(false);
            // Touch outside is off, so this runs only when the dialog is cancelled another way,
            // and reports an unknown outcome.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    controller.notifyUnknown(PayResult.PayRedirectDestination.ORDER_RESULT);
                }
            });
            loadingDialog.show();
            webView.loadUrl(response.account);
        }
    }

    /**
     * Follows the same flow as showPayPage, except that the gate's shouldDelay passes obj to the
     * bridge's pay executor instead of opening the URL, and it sends orderId to tracking.
     */
    protected void showCloudPayPage(AccountCredentialResponse response, JSONObject obj, String orderId) {
        if (response == null || TextUtils.isEmpty(response.account)) {
            controller.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, null);
            return;
        }

        pageCallback = new UiUtils.TimedGate<String>() {
            @Override
            public boolean shouldDelay(String url) {
                Window window = activity.getWindow();
                if (null != window) {
                    window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The static tracking listener is optional; when it is set, it receives true and
                // this order id before the executor runs.
                if (PayResultPage2.Listeners.trackingListener != null) {
                    Logger2.debug("mpay-cloud,applyPayWithExecutor," +
                            "PayResultActivity.sCloudGameWXPay.invoke(true, orderId)");
                    PayResultPage2.Listeners.trackingListener.
                            onTracking(true, orderId);
                }
                // obj is turned into its JSON string. Whatever code the executor returns, the
                // callback reports an unknown outcome and refreshes the page.
                MPayBridge.getInstance().getPayExecutor().execute(obj.toString(), new Callback() {
                    public void invoke(int code, String data) {
                        Logger2.debug("mpay-cloud,applyPayWithExecutor," +
                                "微信支付mpay查询结果,retUnknown,i:" + code + ";s:" + data);
                        controller.notifyUnknown(PayResult.PayRedirectDestination.ORDER_RESULT);
                        onRefresh();
                    }
                });
                // Always true here, unlike showPayPage, whose answer depends on canDeliverResult
                // and openUrl.
                return true;
            }

            @Override
            public void onFire() {
                controller.notifyUnknown(PayResult.PayRedirectDestination.ORDER_RESULT);
            }
        };

        this.response = response;
        if (TextUtils.isEmpty(response.password) || response.account.matches(response.password)) {
            pageCallback.start(response.account);
        } else {
            loadingDialog = LoadingDialog.create(activity, true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    controller.notifyUnknown(PayResult.PayRedirectDestination.ORDER_RESULT);
                }
            });
            loadingDialog.show();
            webView.loadUrl(response.account);
        }
    }

    /**
     * Page titles are dropped, so the bar keeps the channel name set in onCreate.
     */
    @Override
    public void setActionTitle(String title) {
    }

    @Override
    public void changeNavigationTitle(String title) {
    }

    @Override
    public boolean onBackPressedHandled() {
        // Back is always consumed and routed to the quit confirmation.
        showQuitConfirm();
        return true;
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        // Focus changes go to the gate's handleResult once a show method has built it.
        if (pageCallback != null) {
            pageCallback.handleResult(hasFocus);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stop and page-load events likewise reach the gate, as finish and cancel.
        if (pageCallback != null) {
            pageCallback.finish();
        }
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        if (pageCallback != null) {
            pageCallback.cancel();
        }
    }

    @Override
    public boolean isIgnored() {
        // The superclass result is discarded; this always shows the quit confirmation and returns
        // true.
        super.isIgnored();
        showQuitConfirm();
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // A URL matching the stored pattern is not loaded in the view; it starts the gate instead,
        // and returning true marks it as handled.
        if (!TextUtils.isEmpty(url) && url.matches(response.password)) {
            if (pageCallback != null) {
                pageCallback.start(url);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Builds the dialog only when isNetworkAvailable returns false. Continue reports an unknown
     * outcome; return has a null listener and just closes the dialog.
     */
    private void showQuitConfirm() {
        if (isNetworkAvailable()) {
            return;
        }
        final Alerters alerter = new Alerters(activity);
        String text = PluginHelper.getString(activity, R.string.netease_mpay__mpay_trade_quit_tip);
        String cont = PluginHelper.getString(activity, R.string.netease_mpay__continue);
        String ret = PluginHelper.getString(activity, R.string.netease_mpay__return);
        alerter.createDialog(
                text,
                cont,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving here is reported as an unknown outcome, not as an error or a
                        // cancellation.
                        controller.notifyUnknown(PayResult.PayRedirectDestination.ORDER_RESULT);
                    }
                },
                ret,
                null,
                true
        );
    }
}
