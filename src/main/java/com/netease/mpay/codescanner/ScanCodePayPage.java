/*
 * Runs a payment requested by a scanned code while a spinner is the only visible content. onCreate
 * validates the pay action and builds a ScanCodeFlow. The first time the window gains focus,
 * checkPayState looks for a stored account with a token. Without one, a guest order may be
 * refused, or the user is asked to log in and the check repeats on success. With one, an order
 * payment starts through ScanCodeFlow and an order-index action ends with Code1008Result. Outcomes
 * finish the activity with a result intent, and exits treated as cancellation also tell ConfirmApi
 * to cancel the pending QR confirmation.
 */
package com.netease.mpay.codescanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.BaseController2;
import com.netease.mpay.LoginManager;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.intent.ActionParams;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.ErrorIntent;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.intent.Code1015Result;
import com.netease.mpay.intent.Code1008Result;
import com.netease.mpay.intent.QrCodePayIntent;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.server.response.ScanResponse;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.UiUtils;
import com.netease.payconfirm.ConfirmApi;

public class ScanCodePayPage extends BaseController2<QrCodePayIntent> {

    /**
     * Created in onCreate only when the pay action is valid; checkPayState uses it to start the
     * payment.
     */
    private ScanCodeFlow scanCodeFlow;

    /**
     * Assigned in onCreate right after the loading view appears; showMessage and the dialogs read
     * their strings through it.
     */
    private Resources resources;

    /**
     * Guards checkPayState so it runs once, on the first focus gain after onCreate.
     */
    private boolean loaded;

    public ScanCodePayPage(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Replaces the whole content view with the loading layout and starts the rotation animation on
     * its background view.
     */
    private void showLoading() {
        activity.setContentView(R.layout.netease_mpay__loading);
        View loading = activity.findViewById(R.id.netease_mpay__loading_background);
        Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.netease_mpay__loading_rotate);
        loading.startAnimation(rotateAnimation);
    }

    /**
     * Shows nothing in the page; it ends the activity with an ErrorIntent that carries the text.
     */
    private void showMessage(String message) {
        new ErrorIntent(message, false).finishWithResult(activity);
    }

    /**
     * Maps the payment state to how the page ends. State 0 returns Code1015Result and state 1 ends
     * with the failure text. Any other state reloads through closePay, which cancels the QR
     * confirmation only when the state is 4; for example, state 3 reloads without cancelling.
     */
    private class PaymentResultCallback implements PaymentCallback {
        private final ScanResponse payOrder;

        public PaymentResultCallback(ScanResponse payOrder) {
            this.payOrder = payOrder;
        }

        @Override
        public void onFinish(int state, PaymentResult data) {
            if (state == 0) {
                new Code1015Result().finishWithResult(activity);
            } else if (state == 1) {
                showMessage(resources.getString(R.string.netease_mpay__scancode_pay_failure));
            } else {
                closePay(state == 4);
            }
        }
    }

    private void checkPayState() {
        // The account is looked up by the value that payAction.getOrderId() returns. A missing
        // account, or one with an empty token, counts as not logged in.
        AccountStore accountStore = new AccountStore(activity, params.getGameId());
        final Device device = accountStore.getLoginStore().getDeviceInfo();
        final Account account;
        account = accountStore.accounts().findAccount(params.payAction.getOrderId());

        if (null == account || TextUtils.isEmpty(account.token)) {
            // If the order's user has loginType 2 and at least one type 2 account is stored, an
            // alert refuses the payment, and its OK closes with a cancellation. With no such
            // account stored, the code falls through to the login prompt.
            if (params.payAction instanceof QrCodePayIntent.OrderPay) {
                if(((QrCodePayIntent.OrderPay) params.payAction).orderInfo.userInfo.loginType == 2) {
                    if(accountStore.accounts().listByType(2).size() > 0) {
                        new Alerters(activity).showAlert(resources.getString(R.string.netease_mpay__scancode_err_no_pay_guest),
                                resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        closePay(true);
                                    }
                                });
                        return;
                    }
                }
            }

            // OK starts a SCAN_CODE_OTHER_LOGIN login and, on success, runs checkPayState again so
            // the new account is found. Cancel reloads and cancels the QR confirmation. The other
            // login callbacks do nothing.
            new Alerters(activity).createDialog(
                    resources.getString(R.string.netease_mpay__scancode_pay_no_account),
                    resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginManager.getInstance().startLogin(activity,
                                    params.getSource(), ActionParams.ActionType.SCAN_CODE_OTHER_LOGIN,
                                    null, null, new AuthenticationCallback() {
                                        @Override
                                        public void onLoginSuccess(User user) {
                                            checkPayState();
                                        }

                                        @Override
                                        public void onLoginFailed(int loginWay, String errorMsg, LoginData loginData) {

                                        }

                                        @Override
                                        public void onAASLeftTime(boolean result, long leftTimeMs) {

                                        }

                                        @Override
                                        public void onLogout(String channel, boolean hasRegister) {

                                        }

                                        @Override
                                        public void onGuestBindSuccess(User user) {

                                        }

                                        @Override
                                        public void onRealNameVerified() {

                                        }

                                        @Override
                                        public void onDialogFinish() {

                                        }

                                        @Override
                                        public void onReachAASTimeout() {

                                        }

                                        @Override
                                        public void onCheckResult(boolean isCallback, boolean isLegal) {

                                        }
                                    }, 2);
                        }
                    }, resources.getString(R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closePay(true);
                        }
                    }, false);
        } else {
            if (params.payAction instanceof QrCodePayIntent.OrderPay) {
                ScanResponse orderInfo = ((QrCodePayIntent.OrderPay) (params.payAction)).orderInfo;
                // The payment starts with the order id, this device's id and the found account;
                // PaymentResultCallback decides how the page ends.
                scanCodeFlow.startPay(orderInfo.orderId,
                        device.deviceId, account, null,
                        new PaymentResultCallback(orderInfo));

                // The confirm service hears about the payment only for orders with a non-empty
                // confirmId, the same check cancelQrPay uses.
                if (!TextUtils.isEmpty(orderInfo.confirmId)) {
                    ConfirmApi.getInstance().confirmQrCodePay(orderInfo.confirmId, orderInfo.orderId);
                }
            } else if (params.payAction instanceof QrCodePayIntent.OrderIndexPay) {
                // An index-based order action does not pay here; it ends the activity with
                // Code1008Result.
                new Code1008Result().finishWithResult(activity);
            }
        }
    }

    /**
     * Closes the page, then cancels any pending QR confirmation.
     */
    private void exitPage() {
        new CloseResult().finishWithResult(activity);
        cancelQrPay();
    }

    /**
     * Always finishes with ReloadIntent, and cancels the QR confirmation only when isErrorExit is
     * true.
     */
    private void closePay(boolean isErrorExit) {
        new ReloadIntent().finishWithResult(activity);
        if (isErrorExit) {
            cancelQrPay();
        }
    }

    /**
     * Does nothing for index-based actions or for orders with an empty confirmId.
     */
    private void cancelQrPay() {
        if (params.payAction instanceof QrCodePayIntent.OrderPay) {
            ScanResponse orderInfo = ((QrCodePayIntent.OrderPay) (params.payAction)).orderInfo;
            if (!TextUtils.isEmpty(orderInfo.confirmId)) {
                ConfirmApi.getInstance().cancelQrCodePay(orderInfo.confirmId, orderInfo.orderId);
            }
        }
    }

    @Override
    protected QrCodePayIntent createArgs(Intent args) {
        return new QrCodePayIntent(args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent args, ActivityResultHandler resultHandler) {
        super.onActivityResult(requestCode, resultCode, args, resultHandler);

        if (requestCode == 2 && !(resultHandler instanceof LoginSuccessResult)) {
            exitPage();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.hideActionBar(activity);
        showLoading();

        resources = activity.getResources();

        if (params.payAction == null || !params.payAction.isValid()) {
            showMessage(resources.getString(R.string.netease_mpay__scancode_err_pay_no_user));
        } else {
            // Resetting loaded lets the first focus gain after this create start checkPayState.
            loaded = false;

            scanCodeFlow = new ScanCodeFlow(activity,
                    params.getSdkConfig(), params.getGameId(), params.getChannel());

            // The base controller's action bar view is hidden as well as the activity's own action
            // bar.
            View actionbar = getActionBar();
            if (actionbar != null) {
                actionbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);

        if (!loaded && focused) {
            loaded = true;
            checkPayState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
