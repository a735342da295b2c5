/*
 * Runs the main sign-and-pay flow. onCreate uses SignOrderLoadTask to load the order plus either
 * the channel already signed or the sign methods, and shows one SignPayPage dialog for it. The
 * dialog's actions come back through SignDialogCallback, which opens a URL, the QR page, the
 * method list or a pay channel page. Replies from the channel select page (request code 3) update
 * the dialog; any other reply ends the activity with a pay state and PaymentResult. A URL sign
 * stores a SignLauncher that onStop fires, so the load result page opens once the activity leaves
 * the screen.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.intent.SignMethodSelectedResult;
import com.netease.mpay.intent.SignPayIntent;
import com.netease.mpay.server.LoginMethodCodes;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.Credential;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethods;
import com.netease.mpay.task.SignOrderLoadTask;
import com.netease.mpay.task.SubmitTask;
import com.netease.mpay.task.TokenQueryTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login.SignPayPage;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.image.ImageLoader2;

public class SignPayFlow extends SignFlowBase<SignPayIntent> {

    /**
     * Created on the first load callback and reused afterwards, including after a retried load.
     */
    private SignPayPage channelDialog;
    /**
     * Set only after a sign URL is opened; onStop launches and clears it, so it fires at most once
     * per opened URL.
     */
    private SignLauncher pendingSignTask;

    public SignPayFlow(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected SignPayIntent createArgs(Intent intent) {
        return new SignPayIntent(intent);
    }

    /**
     * Sets the activity result and finishes, then passes the same state and result to the caller's
     * callback; when the params or callback are absent, the activity just ends.
     */
    private void finishWithResult(int payState, PaymentResult paymentResult) {
        if (UiUtils.isActivityAlive(activity)) return;
        activity.setResult(payState);
        activity.finish();
        if (params != null && params.callback != null) {
            params.callback.onFinish(payState, paymentResult);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler resultIntent) {
        // 3 is the request code of the channel select page
        if (requestCode == 3) {
            // A chosen method is shown in the existing dialog; a reload reply cancels the whole
            // flow with state 4 and USER_CANCEL.
            if (resultIntent instanceof SignMethodSelectedResult) {
                if (channelDialog != null && resultIntent != null && resultIntent instanceof SignMethodSelectedResult) {
                    channelDialog.showSignMethod(((SignMethodSelectedResult) resultIntent).signMethod);
                }
            } else if (resultIntent instanceof ReloadIntent) {
                finishWithResult(4, PaymentResult.USER_CANCEL);
            }
        } else {
            // A reply that is not a PayResult finishes with state 2 and PAY_CHANNEL_UNKNOWN.
            int payState = 2;
            PaymentResult paymentResult = PaymentResult.PAY_CHANNEL_UNKNOWN;
            if (resultIntent instanceof PayResult) {
                PayResult channelResult = (PayResult) resultIntent;
                payState = channelResult.payStatus;
                paymentResult = channelResult.paymentResult;
            }
            finishWithResult(payState, paymentResult);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first load passes no channels or methods; a retry after an error passes back what
        // the failed load reported.
        startSign(null, null);
    }

    private void startSign(final ChannelListResponse channels, final SignMethods methods) {
        new SignOrderLoadTask(activity, params.getGameId(), params.getChannel(), params.signToken, channels, methods) {
            @Override
            public void onChannelItem(ChannelListResponse.ChannelItem channel, OrderInit order) {
                // Only the first callback creates the dialog, so its callback keeps the order and
                // methods from that first load.
                if (channelDialog == null) {
                    channelDialog = new SignPayPage(activity, order, new SignDialogCallback(null, order));
                    channelDialog.show();
                }
                channelDialog.showSignedState(channel);
            }

            @Override
            public void onMethods(SignMethods signMethods, OrderInit order) {
                if (channelDialog == null) {
                    channelDialog = new SignPayPage(activity, order, new SignDialogCallback(signMethods, order));
                    channelDialog.show();
                }
                // The argument is true only when more than one method is offered: two methods give
                // true, one gives false.
                channelDialog.showSignAndPay(signMethods != null && signMethods.methods != null && signMethods.methods.size() > 1);
                SignMethods.SignMethod targetMethod = null;
                if (signMethods != null) {
                    // When findAvailable returns no method the flow cannot go on, and confirming
                    // the alert ends it as a user cancel.
                    targetMethod = signMethods.findAvailable(activity);
                }
                if (targetMethod == null) {
                    getToaster().showAlert(PluginHelper.getString(activity, R.string.netease_mpay__network_err_server),
                            PluginHelper.getString(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishWithResult(4, PaymentResult.USER_CANCEL);
                                }
                            });
                } else {
                    channelDialog.showSignMethod(targetMethod);
                }
            }

            @Override
            public void onError(final ChannelListResponse channels, final SignMethods methods, ResultCallback2.ErrorCode code, String message) {
                // A fatal error ends with state 3 and USER_LOGOUT once the alert is confirmed;
                // other errors offer a retry with the same channels and methods, or a cancel with
                // state 4.
                if (code.isFatal()) {
                    getToaster().showAlert(message,
                            PluginHelper.getString(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishWithResult(3, PaymentResult.USER_LOGOUT);
                                }
                            });
                } else {
                    getToaster().createDialog(message,
                            PluginHelper.getString(activity, R.string.netease_mpay__retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startSign(channels, methods);
                                }
                            },
                            PluginHelper.getString(activity, R.string.netease_mpay__cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishWithResult(4, PaymentResult.USER_CANCEL);
                                }
                            },
                            false);
                }
            }
        }.execute();
    }

    @Override
    public boolean onBackPressedHandled() {
        // Back always ends the flow as a user cancel and reports the press as handled.
        finishWithResult(4, PaymentResult.USER_CANCEL);
        return true;
    }

    @Override
    public void onStop() {
        // onStop runs when another app, such as one opened by a sign URL, takes the screen; the
        // stored launcher then opens the load result page for that method and token.
        super.onStop();
        if(pendingSignTask != null) {
            pendingSignTask.launch();
            pendingSignTask = null;
        }
    }

    /**
     * Receives the SignPayPage dialog's actions and keeps the methods and order from the load that
     * created the dialog.
     */
    private class SignDialogCallback implements SignPayPage.SignPayListener {

        private SignMethods signMethods;
        private OrderInit orderInit;

        SignDialogCallback(SignMethods signMethods, OrderInit orderInit) {
            this.signMethods = signMethods;
            this.orderInit = orderInit;
        }

        @Override
        public void onEnterMethodList() {
            // The reply comes back under request code 3 and is shown through
            // channelDialog.showSignMethod.
            launchChannelSelectActivity(signMethods);
        }

        @Override
        public void loadIcon(ImageView icon, String url, int defaultIcon, int size) {
            // The icon is loaded as a square of the given size and falls back to defaultIcon on
            // error.
            new ImageLoader2(url, size, size).setErrorResId(defaultIcon).load
                    (activity, params.getGameId(), icon);
        }

        @Override
        public void onConfirmSign(final SignMethods.SignMethod method) {
            if (method != null) {
                // A method with no package name needs no app; otherwise its app must be installed.
                if (TextUtils.isEmpty(method.packageName)
                        || AppInstallUtil.isPackagePresent(activity, method.packageName)) {
                    if (LoginMethodCodes.PayType.URL == method.payType) {
                        // A URL method first fetches a credential for the method type using the
                        // sign token, and the credential's first value is the URL to open.
                        new TokenQueryTask(activity, params.getGameId(), params.getChannel(), method.type, new ResultCallback2<Credential>() {
                            @Override
                            public void onSuccess(Credential credential) {
                                if (!TextUtils.isEmpty(credential.getFirst()) && UiUtils.openUrl(activity, credential.getFirst())) {
                                    // The launcher is stored rather than run, so onStop opens the
                                    // result page only after the URL has taken the user away.
                                    pendingSignTask = new SignLauncher().withTokenAndMethod(params.signToken, method);
                                } else {
                                    toast(PluginHelper.getString(activity, R.string.netease_mpay__sign_service_error));
                                }
                            }

                            @Override
                            public void onError(ResultCallback2.ErrorCode code, String message) {
                                toast(message);
                            }
                        }).setToken(params.signToken).execute();
                        return;
                    } else if (LoginMethodCodes.PayType.QR_CODE == method.payType) {
                        // A QR method opens the polling QR page with the sign token as its order
                        // id argument.
                        launchQrCodeActivity(method, params.signToken);
                        return;
                    }
                } else {
                    toast(PluginHelper.getFormattedString(activity, R.string.netease_mpay__need_install_app, method.name));
                    return;
                }
            }
            // Reached for a null method or for a pay type that is neither URL nor QR code.
            toast(PluginHelper.getString(activity, R.string.netease_mpay__network_err_server));
        }

        /**
         * Submits the sign token again. On success, and on a cancelled error, it opens the load
         * result page with the token and no method; choosing retry calls this method again.
         */
        private void retryLoadOrder() {
            new SubmitTask(activity, params.getGameId(), params.getChannel(), params.signToken,
                    new ResultCallback2<Void>() {
                        @Override
                        public void onSuccess(Void value) {
                            new SignLauncher().withToken(params.signToken).launch();
                        }

                        @Override
                        public void onError(ResultCallback2.ErrorCode code, String message) {
                            getToaster().createDialog(message, PluginHelper.getString(activity, R.string.netease_mpay__retry),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            retryLoadOrder();
                                        }
                                    },
                                    PluginHelper.getString(activity, R.string.netease_mpay__cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new SignLauncher().withToken(params.signToken).launch();
                                        }
                                    }, false);
                        }
                    }
            ).execute();
        }

        @Override
        public void onConfirmSigned(ChannelListResponse.ChannelItem channelItem) {
            // An enabled signed channel resubmits the order; a disabled one falls back to the
            // order's first channel, e.g. channels [A, B] pays through A.
            if (channelItem.enabled) {
                retryLoadOrder();
            } else if (orderInit == null || orderInit.channels == null || orderInit.channels.size() < 1) {
                toast(PluginHelper.getString(activity, R.string.netease_mpay__network_err_server));
            } else {
                // The sign token is passed as the SDK order id, together with the order number and
                // product name from the loaded order.
                launchPayChannelActivity(orderInit.channels.get(0), params.signToken, orderInit.orderNo, orderInit.productName);
            }
        }

        @Override
        public void onMessage(String message) {
            toast(message);
        }

        @Override
        public void onLoading() {
            // Loading ends the flow the same way as a dismissal, with state 4 and USER_CANCEL.
            onDismiss();
        }

        @Override
        public void onDismiss() {
            finishWithResult(4, PaymentResult.USER_CANCEL);
        }
    }
}
