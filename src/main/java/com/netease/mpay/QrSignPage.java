/*
 * Shows a sign-up QR code and polls the server until the code is signed, scanned or expired, then
 * ends the page with a result. onCreate shows a SignQrCodeView and calls fetchQrCode, which loads
 * the QR bitmap through CaptchaTask and starts a QrPollTask on the content returned with it. Each
 * poll response goes through updateStatus, which drops repeats, and then handleStatus, which
 * updates the view or starts the success result. The listener on the view drives refresh, close
 * and reload, and the scanned flag changes what the back key does.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.OrderPollingIntent;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.intent.ResultIntent;
import com.netease.mpay.intent.ResultIntent.ResultStatus;
import com.netease.mpay.task.CaptchaTask;
import com.netease.mpay.task.QrSignStatusTask;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login.SignQrCodeView;
import com.netease.mpay.widget.QrCodeDialog;
import com.netease.mpay.widget.image.ImageLoader2;

public class QrSignPage extends SignFlowBase {

    /**
     * The view created in onCreate. It is null until then, which is why status handling and
     * onSuccess check it before use.
     */
    private SignQrCodeView resultDialog;
    /**
     * Set once the server reports the code as scanned and reset by onCreate. While it is true the
     * back key no longer closes the page.
     */
    private boolean scanned;

    public QrSignPage(FragmentActivity context) {
        super(context);
    }

    /**
     * Returns true for SIGNED and EXPIRED, and false for SCANNED and for any state without a case.
     * The status must not be null, since a switch on a null enum throws; updateStatus filters null
     * out before calling here.
     */
    private boolean handleStatus(QrSignStatusTask.QrSignState status) {
        switch (status) {
            case SIGNED:
                new ResultIntent(ResultStatus.SUCCESS).start(activity);
                return true;
            case NO_SIGN_QR_CODE_EXPIRED:
                if (null != resultDialog)
                    resultDialog.showState(SignQrCodeView.QrCodeState.EXPIRED);
                return true;
            case NO_SIGN_QR_CODE_SCANNED:
                scanned = true;
                if (null != resultDialog) {
                    resultDialog.showState(SignQrCodeView.QrCodeState.SCANNED);
                }
                // Once the code is scanned, the current poller is scheduled again with
                // pollingTimeout from the intent parameters.
                if (null != qrPoll) {
                    qrPoll.schedule(((OrderPollingIntent) params).pollingTimeout);
                }
                break;
        }
        return false;
    }

    protected OrderPollingIntent createParams(Intent intent) {
        return new OrderPollingIntent(intent);
    }

    /**
     * Supplies the base class's params. Every cast of params to OrderPollingIntent in this class
     * depends on this returning that type.
     */
    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createParams(intent);
    }

    /**
     * Polls QrSignStatusTask for one QR content at the intent's pollingInterval. A new instance is
     * made for each fetched code.
     */
    private class QrPollTask extends QrCodeDialog {

        private String qrContent;

        /**
         * The last status passed to handleStatus. It starts as null, so the first non-null status
         * is always handled.
         */
        private QrSignStatusTask.QrSignState qrStatus;

        QrPollTask(String content) {
            super(activity, ((OrderPollingIntent) params).pollingInterval);
            this.qrContent = content;
            this.qrStatus = null;
        }

        @Override
        public Request2 createRequest(ResultCallback2 callback) {
            return new QrSignStatusTask(activity, ((OrderPollingIntent) params).getAppId(),
                    ((OrderPollingIntent) params).getChannel(), qrContent, false, callback);
        }

        @Override
        public boolean handleResponse(Object o) {
            return updateStatus((QrSignStatusTask.QrSignState) o);
        }

        /**
         * When the poller dismisses, the page ends with an UNKNOWN result.
         */
        @Override
        public void onDismiss() {
            new ResultIntent(ResultStatus.UNKNOWN).start(activity);
        }

        /**
         * Runs handleStatus only when the status is non-null and differs from the previous one.
         * For example, two SCANNED responses in a row reschedule the poll once, and the second
         * returns false.
         */
        public boolean updateStatus(QrSignStatusTask.QrSignState status) {
            boolean result = false;
            if (null != status && status != qrStatus) {
                result = handleStatus(status);
                qrStatus = status;
            }
            return result;
        }
    }

    /**
     * The current poller. onSuccess stops the old one before replacing it, so one poller runs per
     * page.
     */
    private QrPollTask qrPoll;

    /**
     * Requests a QR image sized to the view, tagged with the order id when there is one. retryable
     * is true when called from onCreate and false from the view's refresh; on failure it decides
     * between a blocking retry dialog and a plain toast.
     */
    private void fetchQrCode(final boolean retryable) {
        CaptchaTask request = new CaptchaTask(activity, ((OrderPollingIntent) params).getAppId(),
                ((OrderPollingIntent) params).getChannel(), ((OrderPollingIntent) params).signMethod.type,
                resultDialog.getQrSize(),
                new ResultCallback2<CaptchaTask.CaptchaResult>() {
                    // Retry calls fetchQrCode again with the same flag. Cancel ends with FAILURE
                    // when an order id exists and closes the page otherwise. Without retry the
                    // error is only toasted and the current view stays.
                    private void showError(String msg) {
                        if (retryable) {
                            getToaster().createDialog(msg,
                                    PluginHelper.getString(activity, R.string.netease_mpay__retry),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            fetchQrCode(retryable);
                                        }
                                    },
                                    PluginHelper.getString(activity, R.string.netease_mpay__cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (((OrderPollingIntent) params).hasOrderId()) {
                                                new ResultIntent(ResultStatus.FAILURE).start(activity);
                                            } else {
                                                new CloseResult().finishWithResult(activity);
                                            }
                                        }
                                    }, false);
                        } else {
                            toast(msg);
                        }
                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode code, String message) {
                        showError(message);
                    }

                    @Override
                    public void onSuccess(CaptchaTask.CaptchaResult captcha) {
                        // A missing result or bitmap counts as a service error. With no view
                        // nothing happens: neither the bitmap update nor polling.
                        if (null != captcha && null != captcha.bitmap) {
                            if (null != resultDialog) {
                                resultDialog.setQrBitmap(captcha.bitmap);
                                if (qrPoll != null) {
                                    qrPoll.stop();
                                }
                                qrPoll = new QrPollTask(captcha.second);
                                qrPoll.start();
                            }
                        } else {
                            showError(PluginHelper.getString(activity, R.string.netease_mpay__sign_service_error));
                        }
                    }
                });
        if (((OrderPollingIntent) params).hasOrderId()) {
            request.setVerifyCode(((OrderPollingIntent) params).orderId);
        }
        request.execute();
    }

    /**
     * Callbacks from SignQrCodeView. Refresh fetches a new code without the retry dialog,
     * onLoading closes, onDismiss reloads, and isReady is true only when no order id is present.
     */
    private SignQrCodeView.QrCodeListener dialogListener = new SignQrCodeView.QrCodeListener() {
        @Override
        public void onMessage(String hint) {
            toast(hint);
        }

        @Override
        public void bindScanner(ImageView target, String qrUrl, int defaultResId, int qrSize) {
            // Loads qrUrl as a square image of qrSize, falling back to defaultResId when loading
            // fails.
            new ImageLoader2(qrUrl, qrSize, qrSize).setErrorResId(defaultResId)
                    .load(activity, ((OrderPollingIntent) params).getAppId(), target);
        }

        @Override
        public boolean isReady() {
            return !((OrderPollingIntent) params).hasOrderId();
        }

        @Override
        public void onLoading() {
            new CloseResult().finishWithResult(activity);
        }

        @Override
        public void onDismiss() {
            new ReloadIntent().finishWithResult(activity);
        }

        @Override
        public void onRefresh() {
            fetchQrCode(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanned = false;
        // The view must exist before fetchQrCode runs, because it reads the view's QR size.
        resultDialog = new SignQrCodeView(activity, ((OrderPollingIntent) params).signMethod, dialogListener);
        resultDialog.show();
        fetchQrCode(true);
    }

    /**
     * Always consumes the key. With an order id it does nothing; otherwise it closes the page only
     * if the code has not been scanned.
     */
    @Override
    public boolean onBackPressedHandled() {
        if (((OrderPollingIntent) params).hasOrderId()) {
            return true;
        }
        if (!scanned) {
            new CloseResult().finishWithResult(activity);
        }
        return true;
    }
}
