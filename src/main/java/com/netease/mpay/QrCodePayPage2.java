/*
 * Shows a payment QR code for an order and polls the server for its scan state. onCreate loads the
 * login config and calls fetchQrCode, whose QrCodeFetchTask returns the bitmaps. On success the QR
 * layout is swapped in, its views are bound, and a QrCodeStatusHandler is started to poll through
 * FetchCaptchaTask. Each poll answer either switches between the scan, scanned and expired view
 * groups through ViewCache, which keeps one visible, or opens the pay result page. An expired code
 * stops polling and offers a refresh that starts a new fetch; back and close cancel polling and
 * return to the game.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.ChannelOrderSource;
import com.netease.mpay.intent.PayIntentParams;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.intent.QrCodePayParams;
import com.netease.mpay.server.response.QrScanResponse;
import com.netease.mpay.server.response.StatusResponse2;
import com.netease.mpay.task.FetchCaptchaTask;
import com.netease.mpay.task.QrCodeFetchTask;
import com.netease.mpay.view.login.BaseView;
import com.netease.mpay.widget.QrCodeDialog;
import com.netease.mpay.widget.SafeClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * params is the QrCodePayParams from createArgs. statusHandler holds the current poller so that
 * cancelPolling can stop it.
 */
public class QrCodePayPage2 extends AbstractPayActivity {

    /**
     * Login config; its withThirdParty flag picks which scan tips bindQrCodeViews shows.
     */
    private LoginConfig channelInfo;
    private BaseView loadingDialog;
    /**
     * Pixel sizes of the QR image and of its icon. They are read from dimension resources when
     * first needed and sent to the fetch task.
     */
    private int qrCodeSize;
    private int iconSize;
    QrCodeDialog statusHandler;

    /**
     * Tracks view groups of the QR layout by id, so that showing one group hides the others.
     */
    private class ViewCache {
        HashMap<Integer, ViewGroup> groups;

        /**
         * Looks each group up once and caches it, and sets every other cached group GONE. For
         * example, after the scan group and then the scanned group are shown, only the scanned
         * group is visible. A group never shown through here is not hidden by it.
         */
        ViewGroup showGroup(int id) {
            if (groups == null) {
                groups = new HashMap<>();
            }
            ViewGroup group = groups.get(id);
            if (group == null) {
                group = activity.findViewById(id);
            }

            for (Map.Entry<Integer, ViewGroup> entry : groups.entrySet()) {
                if (entry == null) {
                    continue;
                }
                if (id == entry.getKey()) {
                    continue;
                }
                ViewGroup g = entry.getValue();
                if (g == null) {
                    continue;
                }
                g.setVisibility(View.GONE);
            }

            group.setVisibility(View.VISIBLE);
            groups.put(id, group);
            return group;
        }
    }

    /**
     * Created by showQrCode; the scanned and expired views depend on it, so they can only be shown
     * after a code is displayed.
     */
    private ViewCache viewCache;

    public QrCodePayPage2(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Poller built from the fetch status. Each answer goes through handleResponse to handleStatus,
     * which returns true once a result page has been opened.
     */
    private class QrCodeStatusHandler extends QrCodeDialog {

        String statusCode = null;
        QrScanResponse.ScanStatus lastState = null;

        /**
         * count comes from the status of the fetch that produced this code.
         */
        QrCodeStatusHandler(Activity parent, StatusResponse2 status) {
            super(parent, status.count);
        }

        @Override
        public Request2 createRequest(ResultCallback2 callback) {

            // Sends the last raw scanStatus, which is null before the first answer, together with
            // the same game, user and order that the code was fetched for.
            return new FetchCaptchaTask(QrCodePayPage2.this.activity, ((QrCodePayParams) QrCodePayPage2.this.params).getGameId(), ((QrCodePayParams) QrCodePayPage2.this.params).getChannel(), ((QrCodePayParams) QrCodePayPage2.this.params).uid, ((QrCodePayParams) QrCodePayPage2.this.params).orderId, statusCode, callback);
        }

        /**
         * An expired code stops polling and shows the refresh view; every other error is left to
         * QrCodeDialog.
         */
        @Override
        public void onError(ResultCallback2.ErrorCode errCode, String message) {

            if (ResultCallback2.ErrorCode.ERR_QR_CODE_EXPIRED == errCode) {
                stop();
                showExpiredView();
            } else {
                super.onError(errCode, message);
            }

        }

        /**
         * statusCode is updated on every non-null answer, even a repeated one, but the view
         * changes only when the parsed state differs from lastState. Two SCANNED_AND_PAYING
         * answers in a row therefore show the scanned view once. States outside the three cases
         * below are recorded but change nothing.
         */
        public boolean handleStatus(QrScanResponse result) {
            if (result == null) {
                return false;
            }
            statusCode = String.valueOf(result.scanStatus);
            QrScanResponse.ScanStatus status = result.queryStatus();
            if (lastState == status) {
                return false;
            }
            lastState = status;
            switch (status) {
                case SCANNED_AND_PAYING:
                    showScannedView();
                    break;
                case PAY_SUCCESS:
                    // Success opens the result page with status 0 and no reason, plus a message
                    // telling the user to return to the game for delivery.
                    openPayResult(new ChannelOrderSource((PayIntentParams) QrCodePayPage2.this.params)
                            .setOrderId(((QrCodePayParams) QrCodePayPage2.this.params).orderId)
                            .setResult(0,
                                    PaymentResult.SUCCESS,
                                    null)
                            .withMessage(PluginHelper.getString(QrCodePayPage2.this.activity, R.string.netease_mpay__return_game_to_deliver_product))
                    );
                    return true;
                case PAY_FAILURE:
                    // Failure uses status 1 and a channel error, with a reason that asks for a new
                    // order.
                    openPayResult(new ChannelOrderSource((PayIntentParams) QrCodePayPage2.this.params)
                            .setOrderId(((QrCodePayParams) QrCodePayPage2.this.params).orderId)
                            .setResult(1,
                                    PaymentResult.PAY_CHANNEL_ERROR,
                                    PluginHelper.getString(QrCodePayPage2.this.activity, R.string.netease_mpay__return_game_to_order_again))
                    );
                    return true;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean handleResponse(Object data) {
            return handleStatus((QrScanResponse) data);
        }
    }


    private void showScannedView() {
        viewCache.showGroup(R.id.netease_mpay__pay_qrcode_scanned);
    }

    /**
     * setContentView replaces the layout, so a new ViewCache is made before the views are bound.
     */
    private void showQrCode(QrCodeFetchTask.QrCodeResult result) {
        activity.setContentView(R.layout.netease_mpay__pay_qrcode);
        viewCache = new ViewCache();

        setCloseVisible(true);
        setBackVisible(false);
        setTitle(PluginHelper.getString(activity, R.string.netease_mpay__qr_code_pay));

        bindQrCodeViews(result);
    }

    /**
     * Sizes are read only while either one is unset, so later fetches reuse them. status is the
     * previous fetch's status when retrying after a missing bitmap, and null otherwise.
     */
    private void fetchQrCode(StatusResponse2 status) {
        if (this.qrCodeSize <= 0 || this.iconSize <= 0) {
            Resources res = activity.getResources();
            this.qrCodeSize = res.getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size);
            this.iconSize = res.getDimensionPixelSize(R.dimen.netease_mpay__icon_qr_code_pay_size);
        }


        new QrCodeFetchTask(activity, ((QrCodePayParams) params).getGameId(), ((QrCodePayParams) params).getChannel(), ((QrCodePayParams) params).uid, ((QrCodePayParams) params).clientType, ((QrCodePayParams) params).orderId, status, qrCodeSize, iconSize, new ResultCallback2<QrCodeFetchTask.QrCodeResult>() {

            // Opens the result page for this order with the given status code; for example, logout
            // passes 3 with USER_LOGOUT.
            void finishWithResult(int status,PaymentResult result, String message){
                openPayResult(new ChannelOrderSource((PayIntentParams) params)
                        .setOrderId(((QrCodePayParams) params).orderId)
                        .setResult(status, result, message));
            }

            // Retry fetches again with the same status; cancel returns to the game.
            private void showRetry(String message, StatusResponse2 status) {
                getToaster().createDialog(message, PluginHelper.getString(activity, R.string.netease_mpay__retry),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                                fetchQrCode(status);

                            }
                        },
                        PluginHelper.getString(activity, R.string.netease_mpay__cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                                resultNavigator.notifyCancel(PayResult.PayRedirectDestination.GAME);
                            }
                        }, false);
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, final String message) {
                // Retry starts over with a null status. Cancel, fail and logout end with status 4,
                // 1 and 3.
                handlePayError(errorCode, message,new RetryCallback() {
                    @Override
                    public void retry() {
                        fetchQrCode(null);
                    }

                    @Override
                    public void cancel() {
                        finishWithResult(4,PaymentResult.USER_CANCEL,message);
                    }

                    @Override
                    public void fail() {
                        finishWithResult(1,PaymentResult.ORDER_ERROR,message);
                    }

                    @Override
                    public void logout() {
                        finishWithResult(3,PaymentResult.USER_LOGOUT,message);
                    }
                });
            }

            @Override
            public void onSuccess(QrCodeFetchTask.QrCodeResult result) {
                // A response without a QR bitmap leads to a retry dialog, not an error.
                if (result.qrCodeBitmap == null) {
                    showRetry(PluginHelper.getString(activity, R.string.netease_mpay__fetch_qrcode_fail), result.status);
                } else {
                    showQrCode(result);
                    // Polling starts only after the views exist, because its answers change them.
                    statusHandler = new QrCodeStatusHandler(activity, result.status);
                    statusHandler.start();
                }

            }
        }).start();
    }

    /**
     * Shows the scan group with the QR bitmap, and hides the icon when none came back. With
     * third-party support the third-party tip shows. Otherwise the plain tip shows, plus the
     * scanning app's name from status.content when it is not empty.
     */
    private void bindQrCodeViews(QrCodeFetchTask.QrCodeResult result) {
        ViewGroup group = viewCache.showGroup(R.id.netease_mpay__pay_qrcode_scan);
        ImageView qrCode = group.findViewById(R.id.netease_mpay__img_qr_code);
        qrCode.setImageBitmap(result.qrCodeBitmap);
        qrCode.setVisibility(View.VISIBLE);
        ImageView iconView = group.findViewById(R.id.netease_mpay__icon_qr_code);
        if (result.iconBitmap != null) {
            iconView.setImageBitmap(result.iconBitmap);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        boolean withThirdParty = channelInfo.withThirdParty;
        View tipsNoThird = group.findViewById(R.id.netease_mpay__pay_tips_no_third);
        View tipsWithThird = group.findViewById(R.id.netease_mpay__pay_tips_with_third);
        if (withThirdParty) {
            tipsNoThird.setVisibility(View.GONE);
            tipsWithThird.setVisibility(View.VISIBLE);
        } else {
            tipsNoThird.setVisibility(View.VISIBLE);
            tipsWithThird.setVisibility(View.GONE);
            TextView scanAppName = group.findViewById(R.id.netease_mpay__scan_app);
            if (!TextUtils.isEmpty(result.status.content)) {
                scanAppName.setVisibility(View.VISIBLE);
                scanAppName.setText(result.status.content);
            } else {
                scanAppName.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sets the expired texts and a refresh button that stops the current poller and fetches a new
     * code with no prior status.
     */
    private void showExpiredView() {
        ViewGroup group = viewCache.showGroup(R.id.netease_mpay__pay_qrcode_expired);
        TextView title = group.findViewById(R.id.netease_mpay__result_text);
        title.setText(R.string.netease_mpay__scan_qrcode_expired);
        TextView description = group.findViewById(R.id.netease_mpay__description_text);
        description.setText(R.string.netease_mpay__refresh_qrcode2);
        group.findViewById(R.id.netease_mpay__refresh).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                cancelPolling();
                fetchQrCode(null);
            }
        }.enableCustomListener());
    }

    /**
     * Stops and drops the poller and the loading view. Another call does nothing, because both
     * fields are null after the first.
     */
    private void cancelPolling() {
        if (statusHandler != null) {
            statusHandler.stop();
            statusHandler = null;
        }
        if(loadingDialog!=null){
            loadingDialog.onRelease();
            loadingDialog = null;
        }
    }

    protected QrCodePayParams parseIntent(Intent intent) {
        return new QrCodePayParams(intent);
    }

    /**
     * Does not call super. A PayResult is forwarded to the game if it came back with request code
     * 2 or is aimed at the game; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler result) {
        if (result instanceof PayResult) {
            PayResult payResult = (PayResult) result;
            if (2 == requestCode
                    || payResult.isGameDestination()) {
                resultNavigator.dispatchResult(PayResult.PayRedirectDestination.GAME, payResult.payStatus, payResult.paymentResult, payResult.reason);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before fetchQrCode, because bindQrCodeViews reads
        // channelInfo.withThirdParty.
        channelInfo = new AccountStore(activity, ((QrCodePayParams) params).getGameId()).getConfigStore().getLoginConfig();
        // Only after this does the page fill its layout, which happens in showQrCode once the
        // fetch succeeds.
        fetchQrCode(null);
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return parseIntent(intent);
    }

    /**
     * Back behaves exactly like close.
     */
    @Override
    void onBackClick() {
        onCloseClick();
    }

    @Override
    void onCloseClick() {
        cancelPolling();
        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.GAME);
    }
}
