/*
 * Shows one payment channel together with a QR code fetched for a pending channel, with the same
 * pay and disabled buttons as the non-QR screen. onCreateView finds the QR views, starts
 * loadQrCode, then fills the channel header and the button state. loadQrCode runs an
 * AvatarLoadTask for pendingChannel. When the bitmap arrives it is displayed and the presenter
 * starts payment for pendingChannel, while errors go to the presenter and can end the flow through
 * the PayResultCallback. setPendingChannel must be called before the view is created, because
 * without a pending channel no QR code is requested.
 */
package com.netease.mpay.pay.nonqr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mpay.AbstractPayActivity;
import com.netease.mpay.Logger2;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.pay.presenter.ChannelPresenter;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.AvatarLoadTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.image.ImageLoader2;

public class QrPayChannelFragment extends Fragment {

    /**
     * session is used only for its token in the QR request. setPendingChannel returns this, so it
     * can be chained onto the result of this factory.
     */
    public static QrPayChannelFragment newInstance(String iconUrl, Account session,
                                                   ChannelPaymentSource params,
                                                   OrderInit.PayChannel channel,
                                                   AbstractPayActivity.PayResultCallback resultListener,
                                                   ChannelPresenter dispatcher) {
        Logger2.log("PayChannelNonQRFragment newInstance: " + channel);
        QrPayChannelFragment fragment = new QrPayChannelFragment();
        fragment.iconUrl = iconUrl;
        fragment.session = session;
        fragment.params = params;
        fragment.channel = channel;
        fragment.resultListener = resultListener;
        fragment.dispatcher = dispatcher;
        return fragment;
    }

    /**
     * Must run before loadQrCode, whose callbacks write into qrImage and qrProgress.
     */
    private void bindQrViews() {
        qrImage = qrLayout.findViewById(R.id.netease_mpay__img_qr_code);
        qrProgress = qrLayout.findViewById(R.id.netease_mpay__progress_qr_code);
    }

    /**
     * Reads startView to find the description, so startView must already be assigned; onCreateView
     * looks it up just before calling this.
     */
    private void bindChannelViews(View view) {
        ImageView logoIV = view.findViewById(R.id.netease_mpay__channel_icon);
        TextView titleTV = view.findViewById(R.id.netease_mpay__channel_name);
        // The icon edge is twice the ic_16 dimension in pixels.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_16) * 2;
        new ImageLoader2(channel.iconUrl, iconSize, iconSize)
                .setErrorResId(channel.getIconRes(false))
                .load(getContext(), iconUrl, logoIV);

        titleTV.setText(channel.channelName);

        TextView descTV = startView.findViewById(R.id.netease_mpay__channel_description);
        // channelId serves as the description; when it is empty, the line is hidden and both
        // buttons get an extra bottom margin.
        String text = channel.channelId;
        if (TextUtils.isEmpty(text)) {
            descTV.setVisibility(View.GONE);
        } else {
            descTV.setText(text);
        }

        payButton = view.findViewById(R.id.netease_mpay__pay);
        disabledPayButton = view.findViewById(R.id.netease_mpay__pay_disabled);
        payButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // 非余额不足时标记等待页面返回
                if(!channel.isBalanceInsufficient()){
                    waitingReturn = true;
                }
                // Unlike the non-QR screen, only insufficient balance skips the flag. onResume
                // only clears it, so no finish panel follows a payment here.
                dispatcher.startPay(channel);
            }
        }.enableCustomListener());

        // Same margin rule as the non-QR screen: spacing_26 in landscape, spacing_36 in portrait.
        if (TextUtils.isEmpty(text)) {
            int pdRes;
            if (UiUtils.isLandscape(getContext())) {
                pdRes = R.dimen.netease_mpay__spacing_26;
            } else {
                pdRes = R.dimen.netease_mpay__spacing_36;
            }
            applyBottomMargin(payButton, pdRes);
            applyBottomMargin(disabledPayButton, pdRes);
        }
    }

    /**
     * The button's parent must supply MarginLayoutParams or the cast throws.
     */
    private void applyBottomMargin(Button button, int dimenRes) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        lp.bottomMargin = getResources().getDimensionPixelSize(dimenRes);
        button.setLayoutParams(lp);
    }

    /**
     * Requests the QR image for pendingChannel at size pixels and sends oldUrl with the request;
     * the first call passes null. The task reports back with a bitmap, an error or a URL, and a
     * URL starts a new request with that URL as oldUrl. For example, onCreateView calls
     * loadQrCode(null, size), onUrl("u") leads to loadQrCode("u", size), and a bitmap that follows
     * ends the chain.
     */
    private void loadQrCode(String oldUrl, final int size) {
        // Without a pending channel nothing is requested, and this screen never asks the presenter
        // to start a payment from the QR path.
        if (null == pendingChannel) {
            return;
        }
        AvatarLoadTask avatarLoadTask = new AvatarLoadTask(getActivity(), params.getAppKey(), params.getAppSecret(),
                session.token, params.orderId, pendingChannel.channelType, oldUrl, size,
                new AvatarLoadTask.BitmapListener() {
                    @Override
                    public void onBitmap(Bitmap bitmap) {
                        qrProgress.setVisibility(View.GONE);
                        qrImage.setImageBitmap(bitmap);
                        qrImage.setVisibility(View.VISIBLE);

                        // Payment for pendingChannel starts only once the QR image is on screen,
                        // so every successful load, including one after a retry, starts it again.
                        dispatcher.startPay(pendingChannel);
                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode errorCode, final String message) {
                        // Passes true as the third argument, unlike the order query on the non-QR
                        // screen. retry restarts with a null oldUrl rather than the last URL,
                        // cancel reports code 4 USER_CANCEL, fail reports code 1 and logout
                        // reports code 3.
                        dispatcher.handleError(errorCode, message,true, new AbstractPayActivity.RetryCallback() {
                            @Override
                            public void retry() {
                                loadQrCode(null, size);
                            }

                            @Override
                            public void cancel() {
                                resultListener.onResult(4,
                                        PaymentResult.USER_CANCEL, message);
                            }

                            @Override
                            public void fail() {
                                resultListener.onResult(1,
                                        PaymentResult.PAY_CHANNEL_ERROR, message);
                            }

                            @Override
                            public void logout() {
                                resultListener.onResult(3, PaymentResult.USER_LOGOUT, message);}
                        });
                    }

                    @Override
                    public void onUrl(String url) {
                        loadQrCode(url, size);
                    }
                });
        avatarLoadTask.execute();
    }

    /**
     * One of the two buttons is shown. A disabled channel gets only the disabled button. Otherwise
     * the label is confirm_pay; it becomes goto_prepay, tracked as "deposit", for insufficient
     * balance, or one_step_pay when pendingFlag is set, still tracked as "pay".
     */
    private void updateButtons(OrderInit.PayChannel channel) {
        if (null != channel && !channel.enabled) {
            payButton.setVisibility(View.GONE);

            disabledPayButton.setVisibility(View.VISIBLE);
        } else {
            int resId = R.string.netease_mpay__confirm_pay;
            String name = "pay";
            if (null != channel) {
                if (channel.isBalanceInsufficient()) {
                    resId = R.string.netease_mpay__goto_prepay;
                    name = "deposit";
                } else if (channel.pendingFlag) {
                    resId = R.string.netease_mpay__one_step_pay;
                }
            }
            payButton.setText(resId);
            StatsTracker.getInstance().trackViewClick(payButton, name);

            payButton.setVisibility(View.VISIBLE);

            disabledPayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the channel that the QR code is requested and paid for; this may be a different
     * object from channel, which fills the header. It is read by loadQrCode during onCreateView.
     */
    public QrPayChannelFragment setPendingChannel(OrderInit.PayChannel channel) {
        this.pendingChannel = channel;
        return this;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_nonqr2, container, false);

        // qrLayout must be found before bindQrViews, which looks up the image and progress views
        // inside it.
        qrLayout = view.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr2_alipayqr);

        bindQrViews();

        // The QR edge in pixels comes from the pay_size3 dimension, and the same size is reused
        // for every retry and URL round.
        int size = getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size3);
        // The QR request starts before the header is filled. Its callbacks arrive later and touch
        // only the QR views, the presenter and the result listener.
        loadQrCode(null, size);

        startView = view.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_start);

        bindChannelViews(view);

        updateButtons(channel);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only clears the flag set by the pay button; this screen has no finish panel to switch
        // to.
        if (waitingReturn) {
            waitingReturn = false;
        }
    }

    private String iconUrl;
    private Account session;
    private ChannelPaymentSource params;
    private OrderInit.PayChannel channel;
    private AbstractPayActivity.PayResultCallback resultListener;
    private ChannelPresenter dispatcher;
    private Button payButton;
    private Button disabledPayButton;

    private View qrLayout;
    private ImageView qrImage;
    private ProgressBar qrProgress;

    private boolean waitingReturn = false;

    /**
     * Null until setPendingChannel is called; loadQrCode returns early while it is null.
     */
    private OrderInit.PayChannel pendingChannel;

    private View startView;
}
