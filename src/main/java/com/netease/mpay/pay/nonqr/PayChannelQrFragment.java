/*
 * Shows one QR-code payment channel (icon, name and description), then a QR image fetched for the
 * current order, and starts the payment through the presenter once that image is on screen.
 * newInstance sets every input as a plain field rather than an arguments bundle, so a
 * system-recreated instance has a null payChannel and shows no view. Loading runs through
 * AvatarLoadTask callbacks. A reported URL starts a second load with that URL, a bitmap ends the
 * chain, and an error goes to the presenter, whose retry, cancel, fail and logout choices map onto
 * payCallback results.
 */
package com.netease.mpay.pay.nonqr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.netease.mpay.AbstractPayActivity;
import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.pay.presenter.ChannelPresenter;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.AvatarLoadTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.image.ImageLoader2;

public class PayChannelQrFragment extends Fragment {
    private String sessionKey;
    private Account account;
    /**
     * Order source: loadQrCode takes the game id, channel and order id from it, together with the
     * account token.
     */
    private ChannelPaymentSource paySession;
    private OrderInit.PayChannel payChannel;
    private AbstractPayActivity.PayResultCallback payCallback;
    private ChannelPresenter channelPresenter;

    /**
     * Both views are assigned in bindViews and touched by the load callbacks, so a load must only
     * start after bindViews has found them.
     */
    private ProgressBar qrProgress;
    private ImageView qrCodeImage;

    /**
     * Made visible in place of the QR code when the channel is not enabled.
     */
    private View disabledView;

    /**
     * Inputs are stored in fields, not saved state, so they are gone after recreation;
     * onCreateView checks payChannel for that case.
     */
    public static PayChannelQrFragment newInstance(String sessionKey,
                                                   Account account,
                                                   ChannelPaymentSource paySession,
                                                   OrderInit.PayChannel payChannel,
                                                   AbstractPayActivity.PayResultCallback payCallback,
                                                   ChannelPresenter channelPresenter) {
        Logger2.debug("PayChannelNonQRFragment newInstance: " + payChannel);
        PayChannelQrFragment fragment = new PayChannelQrFragment();
        fragment.sessionKey = sessionKey;
        fragment.account = account;
        fragment.paySession = paySession;
        fragment.payChannel = payChannel;
        fragment.payCallback = payCallback;
        fragment.channelPresenter = channelPresenter;

        return fragment;
    }

    /**
     * Joins open + channel name + mobile app + scan-to-pay from string resources. Only the two QR
     * channel types add a name, so for any other type the text simply lacks the channel part.
     */
    private String buildDefaultDescription() {
        int resId = 0;
        String payChannelName = "";
        if ("weixinpayqr".equals(payChannel.channelType)) {
            resId = R.string.netease_mpay__wechat;
            payChannelName = getPluginString(resId);
        } else if ("alipayqr".equals(payChannel.channelType)) {
            resId = R.string.netease_mpay__alipay;
            payChannelName = getPluginString(resId);
        }

        return getPluginString(R.string.netease_mpay__open) + payChannelName +
                getPluginString(R.string.netease_mpay__mobile_app) +
                getPluginString(R.string.netease_mpay__scan_pay);
    }

    /**
     * Strings are resolved through PluginHelper with the current context, not through this
     * fragment's own getString.
     */
    private String getPluginString(int resId) {
        return PluginHelper.getString(getContext(), resId);
    }

    private void bindViews(View v) {
        ImageView icon = v.findViewById(R.id.netease_mpay__channel_icon);
        TextView name = v.findViewById(R.id.netease_mpay__channel_name);
        // The icon is requested at twice the 16-unit icon dimension in both width and height. A
        // failed load falls back to the channel's local icon resource.
        int size = getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_16) * 2;
        new ImageLoader2(payChannel.iconUrl, size, size)
                .setErrorResId(payChannel.getIconRes(false))
                .load(getContext(), sessionKey, icon);
        name.setText(payChannel.channelName);
        bindDescription(v);

        qrCodeImage = v.findViewById(R.id.netease_mpay__img_qr_code);
        qrProgress = v.findViewById(R.id.netease_mpay__progress_qr_code);
        disabledView = v.findViewById(R.id.netease_mpay__pay_disabled);
        // A disabled channel never starts a QR load, so startPay is never reached for it. The
        // progress bar is swapped for the disabled notice.
        if (!payChannel.enabled) {
            qrProgress.setVisibility(View.GONE);
            disabledView.setVisibility(View.VISIBLE);
        } else {
            int loadSize = getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size2);
            // The first load passes no QR code; the task's onUrl callback supplies one for the
            // follow-up load.
            loadQrCode(null, loadSize);
        }
    }

    /**
     * Each call creates and starts a new task. qrSize is carried through the URL follow-up and
     * retries, so every load asks for the same pixel size.
     */
    private void loadQrCode(String qrCode, final int qrSize) {
        AvatarLoadTask task = new AvatarLoadTask(getActivity(), paySession.getGameId(), paySession.getChannel(),
                account.token, paySession.orderId, payChannel.channelType, qrCode, qrSize, new AvatarLoadTask.BitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                // Payment is started only after the QR bitmap is displayed.
                qrProgress.setVisibility(View.GONE);
                qrCodeImage.setImageBitmap(bitmap);
                qrCodeImage.setVisibility(View.VISIBLE);
                channelPresenter.startPay(payChannel);
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String errorMessage) {
                // The presenter decides how the error is presented. The callback maps the user's
                // choice: cancel reports 4 with USER_CANCEL, fail reports 1 with
                // PAY_CHANNEL_ERROR, and logout reports 3 with USER_LOGOUT, each passing the error
                // message on.
                channelPresenter.handleError(errorCode, errorMessage,
                        true, new AbstractPayActivity.RetryCallback() {
                            @Override
                            public void retry() {
                                // Retry starts over with a null QR code, so a URL received earlier
                                // is requested again rather than reused.
                                loadQrCode(null, qrSize);
                            }

                            @Override
                            public void cancel() {
                                payCallback.onResult(4,
                                        PaymentResult.USER_CANCEL, errorMessage);

                            }

                            @Override
                            public void fail() {
                                payCallback.onResult(1,
                                        PaymentResult.PAY_CHANNEL_ERROR, errorMessage);
                            }

                            @Override
                            public void logout() {
                                payCallback.onResult(3,
                                        PaymentResult.USER_LOGOUT, errorMessage);
                            }
                        });
            }

            @Override
            public void onUrl(String qrUrl) {
                // A URL instead of a bitmap starts a second task carrying that URL; its result
                // comes back through this same listener.
                loadQrCode(qrUrl, qrSize);
            }
        });
        task.start();
    }

    private void bindDescription(View v) {
        TextView description = v.findViewById(R.id.netease_mpay__channel_description);
        // The channelId field is shown as the description text; the built default is used only
        // when it is null or empty.
        String desc = payChannel.channelId;
        if (TextUtils.isEmpty(desc)) {
            desc = buildDefaultDescription();
        }
        description.setText(desc);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (payChannel == null) {
            // Recreated by the system without its state; there is nothing to show.
            return null;
        }
        View view = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_qrcode, container, false);
        bindViews(view);

        return view;
    }
}
