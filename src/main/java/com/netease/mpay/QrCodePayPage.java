/*
 * Shows a QR code for a scan-to-pay channel and waits for the order to be paid. onCreate builds
 * the layout with the code image hidden, then fetchQrCode loads the bitmap through AvatarLoadTask.
 * Once the bitmap is shown, scheduleOrderQuery starts OrderQueryTask at the configured QR polling
 * interval. Each answer either ends the page through resultNavigator or posts another query after
 * the same delay, with no deadline. Load failures offer retry or cancel through a dialog or
 * handlePayError.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.config.model.CommonConfig;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.task.AvatarLoadTask;
import com.netease.mpay.task.OrderQueryTask;
import com.netease.mpay.task.base.ResultCallback2;

public class QrCodePayPage extends AbstractPayActivity<ChannelPaymentSource> {
    public QrCodePayPage(FragmentActivity activity) {
        super(activity);
    }

    protected ChannelPaymentSource parseIntent(Intent intent) {
        return new ChannelPaymentSource(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__pay_channel_qrcode);

        setCloseVisible(true);
        setBackVisible(params.showBack);

        setTitle(params.payChannel.channelName);

        // Kept hidden until onBitmap has a bitmap to show.
        activity.findViewById(R.id.netease_mpay__img_qr_code).setVisibility(View.GONE);

        ((TextView) activity.findViewById(R.id.netease_mpay__price))
                .setText(PluginHelper.getString(activity, R.string.netease_mpay__price_unit_rmb) + params.payChannel.getDisplayPrice());

        TextView scanAppTextView = activity.findViewById(R.id.netease_mpay__scan_app);
        // The label names the app to scan with for the two QR channel types; any other type leaves
        // it blank.
        if ("weixinpayqr".equals(params.payChannel.channelType)) {
            scanAppTextView.setText(R.string.netease_mpay__wechat);
        } else if ("alipayqr".equals(params.payChannel.channelType)) {
            scanAppTextView.setText(R.string.netease_mpay__alipay);
        } else {
            scanAppTextView.setText("");
        }

        int sizePx = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_size);
        // A null URL means a fresh request; the retry in onUrl passes back the URL it received,
        // while the onError retry starts fresh again.
        fetchQrCode(null, sizePx);
    }

    private void fetchQrCode(String qrCodeUrl, final int sizePx) {
        new AvatarLoadTask(activity, params.getGameId(), params.getChannel(),
                account.token, params.orderId, params.payChannel.channelType,
                qrCodeUrl, sizePx, new AvatarLoadTask.BitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                ImageView qrCodeImageView = activity.findViewById(R.id.netease_mpay__img_qr_code);
                qrCodeImageView.setImageBitmap(bitmap);
                qrCodeImageView.setVisibility(View.VISIBLE);

                CommonConfig common = new CommonConfigStore(activity).getCommonConfig();
                // Polling begins only after the code is visible, using the interval stored for the
                // QR pay result type.
                scheduleOrderQuery(common.getPollingInterval(CommonConfig.ResultType.QR_CODE_PAY_RESULT));
            }

            @Override
            public void onUrl(final String qrCodeUrl) {
                // The retry reuses the URL from this callback; cancel leaves toward the order
                // result page.
                getToaster().createDialog(PluginHelper.getString(activity, R.string.netease_mpay__fetch_qrcode_fail),
                        PluginHelper.getString(activity, R.string.netease_mpay__retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fetchQrCode(qrCodeUrl, sizePx);
                            }
                        },
                        PluginHelper.getString(activity, R.string.netease_mpay__cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resultNavigator.notifyCancel(PayResult.PayRedirectDestination.ORDER_RESULT);
                            }
                        },
                        false);
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, final String qrCodeUrl) {
                // handlePayError chooses among retry, cancel, fail and logout; fail and logout
                // pass the callback's second string along as the message.
                handlePayError(errorCode, qrCodeUrl, new RetryCallback() {
                    @Override
                    public void retry() {
                        fetchQrCode(null, sizePx);
                    }

                    @Override
                    public void cancel() {
                        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.ORDER_RESULT);
                    }

                    @Override
                    public void fail() {
                        resultNavigator.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, qrCodeUrl);
                    }

                    @Override
                    public void logout() {
                        resultNavigator.notifyLogout(PayResult.PayRedirectDestination.ORDER_RESULT, qrCodeUrl);
                    }
                });
            }
        }).start();
    }

    /**
     * When a back button is shown, the query is marked cancelable so the user can leave while it
     * runs.
     */
    private void scheduleOrderQuery(final long retryDelay) {
        OrderQueryTask task = new OrderQueryTask(activity, params.getGameId(), params.getChannel(), params.orderId, false,
                new OrderQueryCallback(this, retryDelay));
        if (params.showBack) {
            task.setCancelable();
        }
        task.execute();
    }

    /**
     * Keeps the page and delay so each retry schedules the next query with the same delay; the
     * number of attempts has no limit.
     */
    class OrderQueryCallback implements ResultCallback2<StatusResponse> {
        final QrCodePayPage page;
        final long retryDelay;

        OrderQueryCallback(QrCodePayPage page, final long retryDelay) {
            this.page = page;
            this.retryDelay = retryDelay;
        }

        final void retryQuery() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page.scheduleOrderQuery(retryDelay);
                }
            }, retryDelay);
        }

        @Override
        public void onSuccess(StatusResponse data) {
            // A locked order reports success and an ok order reports an error with the server
            // message; any other answer polls again.
            if (data.isLocked()) {
                resultNavigator.notifySuccess(PayResult.PayRedirectDestination.ORDER_RESULT);
            } else if (data.isOk()) {
                resultNavigator.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, data.message);
            } else {
                retryQuery();
            }
        }

        @Override
        public void onError(ResultCallback2.ErrorCode code, final String message) {
            handlePayErrorWithRetry(code, message, false, new RetryCallback() {
                @Override
                public void retry() {
                    retryQuery();
                }

                @Override
                public void cancel() {
                    // Cancel also polls again, so dismissing the error keeps waiting for payment
                    // instead of leaving the page.
                    retryQuery();
                }

                @Override
                public void fail() {
                    resultNavigator.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, message);
                }

                @Override
                public void logout() {
                    resultNavigator.notifyLogout(PayResult.PayRedirectDestination.ORDER_RESULT, message);
                }
            });
        }
    }

    @Override
    protected ChannelPaymentSource createArgs(Intent intent) {
        return parseIntent(intent);
    }

    @Override
    void onBackClick() {
        // Back cancels toward the order result page, while close cancels toward the game.
        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.ORDER_RESULT);
    }

    @Override
    void onCloseClick() {
        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.GAME);
    }
}
