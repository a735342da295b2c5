/*
 * Shows one payment channel that has no QR code, lets the user start paying through it, and
 * afterwards lets the user confirm the outcome. The static factory fills the fields. onCreateView
 * then finds the start and finish panels, wires the channel header and the buttons, and sets the
 * pay button's label and visibility from the channel. Pressing pay asks the shared
 * ChannelPresenter to start the payment. For most channels it also sets waitingReturn, so the next
 * onResume swaps the start panel for the finish panel. From the finish panel the user can start
 * the payment again or query the order, and the query's result goes to the PayResultCallback.
 */
package com.netease.mpay.pay.nonqr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mpay.AbstractPayActivity;
import com.netease.mpay.Logger2;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.pay.presenter.ChannelPresenter;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.task.OrderQueryTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.image.ImageLoader2;

public class NonQrPayChannelFragment extends Fragment {

    /**
     * Stores the arguments in plain fields. channel, params and dispatcher are dereferenced later
     * without null checks, and resultListener is called from the query callbacks, so callers must
     * pass non-null values.
     */
    public static NonQrPayChannelFragment newInstance(String iconUrl,
                                                      ChannelPaymentSource params,
                                                      OrderInit.PayChannel channel,
                                                      AbstractPayActivity.PayResultCallback resultListener,
                                                      ChannelPresenter dispatcher) {
        Logger2.log("PayChannelNonQRFragment newInstance: " + channel);
        NonQrPayChannelFragment fragment = new NonQrPayChannelFragment();
        fragment.iconUrl = iconUrl;
        fragment.params = params;
        fragment.channel = channel;
        fragment.resultListener = resultListener;
        fragment.dispatcher = dispatcher;
        return fragment;
    }

    /**
     * Called from onResume after a payment was started; it hides the pay panel so the user sees
     * the retry and check-result controls instead.
     */
    private void showFinishView() {
        startView.setVisibility(View.GONE);
        finishView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the header and wires the three click handlers. It reads channel without a null check,
     * so it depends on the factory having been given a channel.
     */
    private void bindChannelViews(View view) {
        ImageView logoIV = view.findViewById(R.id.netease_mpay__channel_icon);
        TextView titleTV = view.findViewById(R.id.netease_mpay__channel_name);
        // The icon edge in pixels is twice the ic_16 dimension; for example, if that dimension
        // resolves to 48 px, the icon is 96 px square.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_16) * 2;
        // The loader is built from channel.iconUrl and the target size, but it loads the
        // fragment's own iconUrl; setErrorResId supplies the channel's local icon resource from
        // getIconRes(false).
        new ImageLoader2(channel.iconUrl, iconSize, iconSize)
                .setErrorResId(channel.getIconRes(false))
                .load(getContext(), iconUrl, logoIV);

        titleTV.setText(channel.channelName);

        TextView descTV = view.findViewById(R.id.netease_mpay__channel_description);
        // The description line shows channelId. When that is null or empty, the line is hidden and
        // both buttons get an extra bottom margin further down.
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
                // 非余额不足且不属于该类渠道时，返回页面后显示结果确认界面
                if (!channel.isBalanceInsufficient() &&!PayChannelUtils.isAlipayFamily(channel.channelType)) {
                    waitingReturn = true;
                }
                // The flag is set before startPay, so it is already in place when the user comes
                // back and onResume reads it. For insufficient balance, or when
                // PayChannelUtils.isAlipayFamily is true, the flag stays false and the start panel
                // remains.
                dispatcher.startPay(channel);
            }
        }.enableCustomListener());

        // Without a description the buttons get a bottom margin from spacing_26 in landscape or
        // spacing_36 in portrait. Both buttons get it because updateButtons shows only one of
        // them.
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

        // The retry control gets an enlarged touch area and restarts the same channel without
        // setting waitingReturn, so the finish panel stays visible while the payment runs again.
        View finishRetryButton = UiUtils.expandTouchAreaDefault(view.findViewById(R.id.netease_mpay__channel_finish_retry));
        finishRetryButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                dispatcher.startPay(channel);
            }
        }.enableCustomListener());

        // Lets the user ask the server for the order status, handled by queryOrderResult.
        View finishPayButton = view.findViewById(R.id.netease_mpay__channel_finish_pay);
        finishPayButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                queryOrderResult();
            }
        }.enableCustomListener());
    }

    /**
     * Casts to MarginLayoutParams, so the button's parent must supply margin layout params or the
     * cast throws ClassCastException. The params are set back so the new margin applies on the
     * next layout.
     */
    private void applyBottomMargin(Button button, int dimenRes) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        lp.bottomMargin = getResources().getDimensionPixelSize(dimenRes);
        button.setLayoutParams(lp);
    }

    /**
     * Exactly one of the two buttons ends up visible. A channel marked disabled shows only the
     * disabled button; otherwise the label follows the channel's state. For example, a channel
     * with pendingFlag true and enough balance gets one_step_pay but is still tracked as "pay",
     * while insufficient balance gives goto_prepay tracked as "deposit". A null channel falls back
     * to confirm_pay.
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
     * Asks the server once for this order's status. A locked order is reported as code 0 SUCCESS,
     * and an OK status without a lock as code 1 PAY_CHANNEL_ERROR with the server message. Any
     * other status only shows a toast and leaves the finish panel up so the user can ask again.
     */
    private void queryOrderResult() {
        OrderQueryTask orderQueryTask = new OrderQueryTask(getActivity(), params.getAppKey(), params.getAppSecret(),
                params.orderId, false,
                new ResultCallback2<StatusResponse>() {
                    @Override
                    public void onSuccess(StatusResponse response) {
                        if (response.isLocked()) {
                            resultListener.onResult(0,
                                    PaymentResult.SUCCESS, null);
                        } else if (response.isOk()) {
                            resultListener.onResult(1,
                                    PaymentResult.PAY_CHANNEL_ERROR,
                                    response.message);
                        } else {
                            dispatcher.showToast(PluginHelper.getString(getContext(), R.string.netease_mpay__pay_pay_finish_no_result));
                        }
                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode errorCode, final String message) {
                        // Passes false as the third argument. retry and cancel do nothing here, so
                        // after the presenter handles the error the user stays on the finish panel
                        // and can press the button again, while fail and logout end the flow with
                        // codes 1 and 3.
                        dispatcher.handleError(errorCode, message, false, new AbstractPayActivity.RetryCallback() {
                            @Override
                            public void retry() {

                            }

                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void fail() {
                                resultListener.onResult(1,
                                        PaymentResult.PAY_CHANNEL_ERROR, message);
                            }

                            @Override
                            public void logout() {
                                resultListener.onResult(3, PaymentResult.USER_LOGOUT, message);
                            }
                        });
                    }
                });
        // The progress indicator is optional and follows the payment source's showLoading flag.
        if (params.showLoading) {
            orderQueryTask.showProgress();
        }
        orderQueryTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_nonqr, container, false);

        // Both panels are looked up here so showFinishView can toggle them later.
        startView = view.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_start);
        finishView = view.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_finish);

        bindChannelViews(view);

        // Must run after bindChannelViews, because it uses payButton and disabledPayButton, which
        // that method assigns.
        updateButtons(channel);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is a one-shot: clearing the flag means only the first resume after pressing pay
        // switches panels, and a resume with no payment started leaves the start panel as it is.
        if (waitingReturn) {
            waitingReturn = false;
            showFinishView();
        }
    }

    private String iconUrl;
    private ChannelPaymentSource params;
    private OrderInit.PayChannel channel;
    private AbstractPayActivity.PayResultCallback resultListener;
    private ChannelPresenter dispatcher;
    private Button payButton;
    private Button disabledPayButton;

    /**
     * Set by the pay button and consumed by onResume.
     */
    private boolean waitingReturn = false;

    private View startView;
    private View finishView;
}
