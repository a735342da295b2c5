/*
 * Runs a QR-code login. showQrCode fetches a code with QrCodeFetcher and shows it in a
 * QrCodeLoginPresenter, while a QrCodeStatusDialog sends AccountInfoTask requests and handles
 * their responses. Result code 1 switches to a QrCodeResultPresenter, and result code 2 with a
 * ticket name logs in through ExternalTokenLogin and dispatches a LoginSuccessResult. currentView
 * and qrDialog hold the one visible view and the one status checker, and dismissViews releases
 * both before a retry, cancel or account switch. Fetch errors, expiry and login failures all offer
 * a retry or a cancel, and cancels dispatch a CancelResult.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.intent.QrLoginParams;
import com.netease.mpay.server.response.BindResponse;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.server.response.OrderResponse;
import com.netease.mpay.task.AccountInfoTask;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.ExternalTokenLogin;
import com.netease.mpay.task.QrCodeFetcher;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login.BaseView;
import com.netease.mpay.view.login.QrCodeLoginPresenter;
import com.netease.mpay.view.login.QrCodeResultPresenter;
import com.netease.mpay.widget.AgeTipsWidget;
import com.netease.mpay.widget.QrCodeDialog;

public class QrLoginActivity extends BaseLoginActivity {
    private AccountStore store;
    private LoginConfig loginConfig;
    /**
     * True when no QrLoginCallback is set or the callback reports isCancelable. When false, back
     * is consumed while the code view is up.
     */
    private boolean closable;

    /**
     * Pixel sizes read on the first showQrCode; zero or less means not yet read.
     */
    private int qrCodeSize;
    private int iconSize;

    /**
     * The single presenter on screen. showStatusView replaces it and dismissViews releases it.
     */
    private BaseView currentView;
    /**
     * Status checker for the current code. It is created on each successful fetch, and
     * dismissViews stops it.
     */
    private QrCodeDialog qrDialog;

    public QrLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Nulls both fields after stopping and releasing them, so a second call does nothing.
     */
    private void dismissViews() {
        if (null != qrDialog) {
            qrDialog.stop();
            qrDialog = null;
        }
        if (null != currentView) {
            currentView.onRelease();
            currentView = null;
        }
    }

    /**
     * Only dispatches the result; it tears nothing down, so callers call dismissViews first.
     */
    private void onQrCancel() {
        ((QrLoginParams) this.params).dispatchResult(this.activity, new CancelResult());
    }

    /**
     * Starts over with no previous bind response.
     */
    private void onQrRetry() {
        showQrCode(null);
    }

    /**
     * The age tip of the page: shown when the login config lists the scan-login scene.
     */
    private AgeTipsWidget.Style isScanLoginAllowed(LoginConfig config) {
        // A null list counts as not allowed. Example: scenes ["login"] give a style with
        // serviceRuleText, and an empty list gives DEFAULT_STYLE.
        boolean allowed = config.loginScanScenes != null && config.loginScanScenes.contains("login");
        return allowed ? new AgeTipsWidget.Style(true, config.serviceRuleText, null) : AgeTipsWidget.DEFAULT_STYLE;
    }

    /**
     * lastResponse is the bind response of a fetch that returned no image, passed back to
     * QrCodeFetcher on retry; null means a fresh start.
     */
    private void showQrCode(BindResponse lastResponse) {
        // The sizes are read from resources only while either is still non-positive, normally on
        // the first call.
        if (qrCodeSize <= 0 || iconSize <= 0) {
            Resources resources = this.activity.getResources();
            qrCodeSize = resources.getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_size);
            iconSize = resources.getDimensionPixelSize(R.dimen.netease_mpay__icon_qr_code_size);
        }

        new QrCodeFetcher(
                this.activity,
                ((QrLoginParams) this.params).getGameId(),
                ((QrLoginParams) this.params).getChannel(),
                lastResponse,
                qrCodeSize,
                iconSize,
                new ResultCallback2<QrCodeFetcher.QrCodeResult>() {

                    // Retry re-fetches with the given response, and cancel dispatches a
                    // CancelResult. onError passes null, so its retry starts fresh.
                    private void showFetchError(String message, final BindResponse bindResponse) {
                        QrLoginActivity.this.getToaster().createDialog(
                                message,
                                PluginHelper.getString(QrLoginActivity.this.activity, R.string.netease_mpay__retry),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showQrCode(bindResponse);
                                    }
                                },
                                PluginHelper.getString(QrLoginActivity.this.activity, R.string.netease_mpay__cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onQrCancel();
                                    }
                                },
                                false
                        );
                    }

                    @Override
                    public void onSuccess(QrCodeFetcher.QrCodeResult result) {
                        // A success without an image is handled like a failure, but it keeps
                        // result.response for the retry.
                        if (result.qrImage == null) {
                            showFetchError(PluginHelper.getString(QrLoginActivity.this.activity, R.string.netease_mpay__fetch_qrcode_fail), result.response);
                        } else {
                            // The presenter is told whether other login modes exist
                            // (availableModes non-zero) and whether it may be closed.
                            currentView = new QrCodeLoginPresenter(QrLoginActivity.this.activity, result, qrListener, loginConfig.availableModes != 0, closable, isScanLoginAllowed(loginConfig));
                            currentView.show();
                            // The checker starts after the view is shown, and it is bound to this
                            // fetch's bind response.
                            qrDialog = new QrCodeStatusDialog(QrLoginActivity.this.activity, result.response);
                            qrDialog.start();
                        }
                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                        showFetchError(message, null);
                    }
                }
        ).execute();
    }

    protected QrLoginParams parseIntent(Intent intent) {
        return new QrLoginParams(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QrLoginParams qrParams = (QrLoginParams) this.params;
        this.store = new AccountStore(this.activity, qrParams.getGameId());
        this.loginConfig = this.store.getConfigStore().getLoginConfig();
        this.closable = qrParams.listener == null || qrParams.listener.isCancelable();
        this.showQrCode(null);
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return this.parseIntent(intent);
    }

    /**
     * While the code view is up and the flow is not closable, back is swallowed with no callback.
     * Otherwise the listener hears onBack before the base handling runs.
     */
    @Override
    public boolean onBackPressedHandled() {
        if (!closable && currentView instanceof QrCodeLoginPresenter) {
            return true;
        }
        if (((QrLoginParams) this.params).listener != null) {
            ((QrLoginParams) this.params).listener.onBack();
        }
        return super.onBackPressedHandled();
    }

    /**
     * Actions from the code view. Each one first tears down the view and the checker.
     */
    private final QrCodeLoginPresenter.Callback2 qrListener = new QrCodeLoginPresenter.Callback2() {


        // Loading ends the flow as a cancel.
        @Override
        public void onLoading() {
            dismissViews();
            onQrCancel();
        }

        // Dismissal fetches a new code.
        @Override
        public void onDismiss() {
            dismissViews();
            onQrRetry();
        }

        // Calls the base back handling directly, skipping this class's override and its onBack
        // call, then tells the listener onFinish.
        @Override
        public void onOtherAccounts() {
            dismissViews();
            QrLoginActivity.super.onBackPressedHandled();
            if(null != ((QrLoginParams) params).listener) {
                ((QrLoginParams) params).listener.onFinish();
            }
        }

        @Override
        public void onMessage(String message) {
            toast(message);
        }

    };

    public interface QrLoginCallback {
        void onBack();
        void onFinish();
        boolean isCancelable();
    }

    /**
     * Status checker bound to one bind response. lastStatus starts null and then holds the last
     * result code as text, and it is sent with response.name on each AccountInfoTask request.
     */
    private class QrCodeStatusDialog extends QrCodeDialog {

        String lastStatus = null;
        BindResponse response;

        QrCodeStatusDialog(Activity activity, BindResponse response) {
            super(activity, response.status);
            this.response = response;
        }

        /**
         * Reuses an existing result presenter. Any other view is released and replaced first, and
         * then the age tips show the scan result.
         */
        private void showStatusView(QrCodeResultPresenter.ScanResult scanResult) {
            if (null == currentView || !(currentView instanceof QrCodeResultPresenter)) {
                if (null != currentView) {
                    currentView.onRelease();
                }
                currentView = new QrCodeResultPresenter(QrLoginActivity.this.activity, statusListener);
                currentView.show();
            }
            ((QrCodeResultPresenter) currentView).showAgeTips(scanResult);
        }

        /**
         * Trades the ticket for a login. On failure the user can retry with the same ticket, or
         * return, which calls onBack and dispatches a CancelResult.
         */
        private void confirmLogin(final String ticket) {
            QrLoginParams qrParams = (QrLoginParams) QrLoginActivity.this.params;
            ExternalTokenLogin task = new ExternalTokenLogin(QrLoginActivity.this.activity, qrParams.getGameId(), qrParams.getChannel(), ticket, new BaseLoginTask.LoginCallback() {
                @Override
                public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
                    getToaster().createDialog(
                            message,
                            PluginHelper.getString(QrLoginActivity.this.activity, R.string.netease_mpay__retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    confirmLogin(ticket);
                                }
                            },
                            PluginHelper.getString(QrLoginActivity.this.activity, R.string.netease_mpay__return),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (null != ((QrLoginParams) params).listener) {
                                        ((QrLoginParams) params).listener.onBack();
                                    }
                                    ((QrLoginParams) params).dispatchResult(QrLoginActivity.this.activity, new CancelResult());
                                }
                            },
                            false
                    );
                }

                @Override
                public void onSuccess(String rolesJson, LoginStateResponse response) {
                    ((QrLoginParams) params).dispatchResult(QrLoginActivity.this.activity, new LoginSuccessResult(rolesJson, response));
                }
            });
            task.execute();
        }

        @Override
        public Request2 createRequest(ResultCallback2 callback) {
            return new AccountInfoTask(this.context, ((QrLoginParams) QrLoginActivity.this.params).getGameId(), ((QrLoginParams) QrLoginActivity.this.params).getChannel(), response.name, lastStatus, callback);
        }

        @Override
        public boolean handleResponse(Object data) {
            return handleStatus((OrderResponse) data);
        }

        /**
         * Expiry stops the checker and shows the expired state. Other errors go to the base class.
         */
        @Override
        public void onError(ResultCallback2.ErrorCode errorCode, String message) {
            if (ResultCallback2.ErrorCode.ERR_QR_CODE_EXPIRED == errorCode) {
                stop();
                showStatusView(QrCodeResultPresenter.ScanResult.QR_CODE_EXPIRED);
            } else {
                super.onError(errorCode, message);
            }
        }

        /**
         * Returns true only when a login was started: result code 2 with a non-empty payInfo name.
         * Code 1 shows the scanned state. Any non-null response updates lastStatus, and code 2
         * with an empty name still returns false.
         */
        public boolean handleStatus(OrderResponse orderResponse) {
            if (null == orderResponse) {
                // do nothing
            } else {
                lastStatus = String.valueOf(orderResponse.resultCode);
                if (orderResponse.resultCode == 1) {
                    // login qr code scanned
                    showStatusView(QrCodeResultPresenter.ScanResult.LOGIN_QR_CODE_SCANNED);
                } else if (orderResponse.resultCode == 2) {
                    if (null != orderResponse.payInfo && !TextUtils.isEmpty(orderResponse.payInfo.name)) {
                        confirmLogin(orderResponse.payInfo.name);
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Left empty, so dismissal of the checker triggers nothing in this activity.
         */
        @Override
        public void onDismiss() {
        }
    }

    /**
     * Actions from the result view shown for the scanned and expired states.
     */
    private QrCodeResultPresenter.Callback2 statusListener = new QrCodeResultPresenter.Callback2() {

        @Override
        public boolean isChecked() {
            // Always reports checked.
            return true;
        }

        @Override
        public void onLoading() {
            dismissViews();
            onQrCancel();
        }

        @Override
        public void onDismiss() {
            dismissViews();
            onQrRetry();
        }

        // Same teardown as onDismiss, followed by a fresh fetch with no previous response.
        @Override
        public void onRetry() {
            dismissViews();
            showQrCode(null);
        }

        @Override
        public void onMessage(String message) {
            toast(message);
        }
    };
}
