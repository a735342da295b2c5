/*
 * Runs the payment checkout page. onCreate loads the order from the server, then startPayment
 * picks one of three paths: pay at once with the channel the caller named, show an Alipay one-step
 * guide dialog, or show a channel selector with a pay button. CheckStandState records which step
 * is active, and error handling reads it to decide whether to reopen the selector. Results arrive
 * through per-channel callbacks and onActivityResult. Each result ends in notifyPayResult, which
 * opens the result page, or in a resultNavigator call that returns to the game. The selector
 * layout is inflated once and reused, and its short and full channel lists share one
 * ChannelListManager.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.AccountCenterConfig;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CallbackPaymentSource;
import com.netease.mpay.intent.ChannelOrderSource;
import com.netease.mpay.intent.PayIntentParams;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.OrderInitTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.widget.ChannelListManager;
import com.netease.mpay.view.widget.PayChannelAdapter;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.image.ImageLoader2;

public class CheckStandController extends AbstractPayActivity {

    private View checkStandView;
    private TextView amountText;
    private Button payButton;
    private Button disabledPayButton;

    private ChannelListManager channelView;
    private OrderInit orderInit;
    private CheckStandState state;

    /**
     * Steps of the checkout flow: INIT on start, DESIGNATED when the caller's channel is used
     * directly, GUIDE while the Alipay dialog is open, SELECTOR once the list is shown, COMPLETE
     * after a result page opens.
     */
    private enum CheckStandStep {
        STATE_INIT, STATE_DESIGNATED, STATE_GUIDE_ALIPAY_ONE_STEP, STATE_SELECTOR, STATE_COMPLETE
    }

    /**
     * Holds the current step and logs each change; the only query made on it is isSelectorState.
     */
    private static class CheckStandState {
        private CheckStandStep state;

        void setState(CheckStandStep state) {
            Logger2.log("CheckStandState.setState: " + state);
            this.state = state;
        }

        boolean isSelectorState() {
            return this.state == CheckStandStep.STATE_SELECTOR;
        }
    }

    public CheckStandController(FragmentActivity activity) {
        super(activity);
    }

    protected CallbackPaymentSource parseIntent(Intent intent) {
        return new CallbackPaymentSource(intent);
    }

    /**
     * Needs orderInit already loaded, so it is called from loadOrder's first successful load; it
     * resets the step to INIT first.
     */
    private void startPayment() {
        state.setState(CheckStandStep.STATE_INIT);
        // An order whose single channel is "tiktokpay" shows no checkout UI and goes straight to
        // querying the result for this order id.
        if (orderInit.channels.size() == 1 && "tiktokpay".equals(orderInit.channels.get(0).channelType)) {
            queryOrderResult(((CallbackPaymentSource) params).orderId);
            return;
        }
        // Any non-empty payMethod from the caller counts as a designated channel, even if it
        // matches nothing.
        boolean hasDesignatedChannel = !TextUtils.isEmpty(((CallbackPaymentSource) params).payMethod);
        OrderInit.PayChannel channel = null;
        if (hasDesignatedChannel) {
            channel = orderInit.findEnabledChannel(((CallbackPaymentSource) params).payMethod);
        }
        // The list manager is created before any branch that can reach showSelector, because the
        // pay button and both channel lists read the selection from it.
        channelView = new ChannelListManager(activity);
        if (hasDesignatedChannel) {
            // A matching enabled channel pays at once as designated, with no selector shown.
            if (channel != null) {
                state.setState(CheckStandStep.STATE_DESIGNATED);
                startPay(channel, true);
                return;
            }
            // When the named channel is unusable, strict mode ends the flow with an error to the
            // game; otherwise the flow falls through to the guide or the selector.
            if (((CallbackPaymentSource) params).strictPayMethod) {
                this.resultNavigator.notifyError(PayResult.PayRedirectDestination.GAME, PluginHelper.getString(activity, R.string.netease_mpay__pay_method_not_allowed));
                return;
            }
        }
        // Orders the server marks for Alipay one-step get that guide first; without an alipay
        // channel, that guide falls back to the selector.
        if (orderInit.alipayOneStepEnabled) {
            this.showAlipayOneStepGuide();
        } else {
            this.showSelector();
        }
    }

    private void notifyPayResult(int status, PaymentResult result, String resultMsg, OrderInit.PayChannel payChannel) {
        // The result source carries the order id, status, product name and, when a channel is
        // known, its display price, type and pending flag; order-load failures pass no channel, so
        // those fields are null and the flag is false.
        ChannelOrderSource orderSource = new ChannelOrderSource((PayIntentParams) params)
                .setOrderId(((CallbackPaymentSource) params).orderId)
                .setResult(status, result, resultMsg)
                .setOrderInfo(getProductName(), payChannel == null ? null : payChannel.getDisplayPrice(), payChannel == null ? null : payChannel.channelType, payChannel != null && payChannel.pendingFlag);
        openPayResult(orderSource);
        // COMPLETE is set only after the result page is opened.
        this.state.setState(CheckStandStep.STATE_COMPLETE);
    }


    /**
     * Designated payments (the caller's channel or the Alipay guide) go straight to pay with the
     * flag set. From the selector, an Alipay channel with pendingFlag set goes to dispatchPay. Any
     * other selector choice calls pay with the flag cleared.
     */
    void startPay(OrderInit.PayChannel channel, boolean isDesignated) {
        final OrderInit.PayChannel payChannel = channel;
        PayChannelCallback callback = createPayCallback(payChannel, isDesignated);

        if (isDesignated) {
            this.pay(((CallbackPaymentSource) params).orderId, orderInit.productName, payChannel, true, callback);
            return;
        }

        // For example, an Alipay channel with pendingFlag true goes through dispatchPay; the same
        // channel with pendingFlag false, or any non-Alipay channel, goes through pay.
        boolean moreThanOnePayMode = payChannel.pendingFlag && PayChannelUtils.isAlipayChannel(payChannel.channelType);
        if (moreThanOnePayMode) {
            this.dispatchPay(((CallbackPaymentSource) params).orderId, payChannel, callback);
        } else {
            this.pay(((CallbackPaymentSource) params).orderId, orderInit.productName, payChannel, false, callback);
        }
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return parseIntent(intent);
    }

    @Override
    void onCloseClick() {
        // Close and back both cancel the payment and return to the game with the same destination.
        this.resultNavigator.notifyCancel(PayResult.PayRedirectDestination.GAME);
    }

    @Override
    void onBackClick() {
        this.resultNavigator.notifyCancel(PayResult.PayRedirectDestination.GAME);
    }

    /**
     * Shows the error, calls takeChannelFlag on the failed channel's type when a channel is given,
     * then reopens the selector so another channel can be picked.
     */
    private void onPayFailed(String errorMessage, OrderInit.PayChannel channel) {
        this.toast(errorMessage);
        if (channel != null) {
            orderInit.takeChannelFlag(channel.channelType);
        }
        this.showSelector();
    }

    private void switchChannelView(boolean fullChannel, View buttonView, View allChannelView) {
        // fullChannel true hides buttonView and shows allChannelView; showAllChannel passes the
        // list's at-bottom state, so at the bottom the next-page button gives way to the collapse
        // button.
        buttonView.setVisibility(fullChannel ? View.GONE : View.VISIBLE);
        allChannelView.setVisibility(fullChannel ? View.VISIBLE : View.GONE);
    }

    /**
     * The callback holds the channel it was built for, so onResult reports that channel's price
     * and type.
     */
    private PayChannelCallback createPayCallback(final OrderInit.PayChannel channel, final boolean isDesignated) {
        return new PayChannelCallback() {

            @Override
            public void onResult(int status, PaymentResult result, String resultMsg) {
                notifyPayResult(status, result, resultMsg, channel);
            }

            @Override
            public void onError(String message) {
                CheckStandController.this.toast(message);
                // After an error in the designated or guide step the user lands on the selector;
                // if the selector is already showing, only the toast appears and the list is not
                // rebuilt.
                if (!state.isSelectorState()) {
                    CheckStandController.this.showSelector();
                }
            }

            @Override
            public void onPayChannel(String errorMessage, OrderInit.PayChannel channel) {
                CheckStandController.this.onPayFailed(errorMessage, channel);
            }
        };
    }

    /**
     * Shows the short channel list, bound in MAIN mode with the order's channels, preferred
     * channel and visibleCount. The same manager is reused, so the selection carries between the
     * short and full lists.
     */
    private void showMainChannel(String channelType) {
        Logger2.log("showMainChannel : " + channelType);
        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.VISIBLE);

        channelView.bindChannels(activity,
                ((CallbackPaymentSource) params).getGameId(),
                ChannelListManager.ChannelMode.MAIN_PAY_CHANNEL,
                (RecyclerView) activity.findViewById(R.id.netease_mpay__main_channel_list),
                orderInit.channels,
                channelType,
                orderInit.preferredChannel,
                orderInit.visibleCount,
                new PayChannelAdapter.OnChannelSelectedListener() {
                    @Override
                    public void onChannelSelected(OrderInit.PayChannel channel) {
                        updatePayButton(channel);
                    }
                }, new ChannelListManager.OnMoreRequestedListener() {
                    @Override
                    public void onMoreRequested() {
                        OrderInit.PayChannel selectedChannel = channelView.getSelectedChannel();
                        // Passes the current selection's type so the full list opens with the same
                        // channel selected.
                        showAllChannel(selectedChannel != null ? selectedChannel.channelType : null);
                    }
                }, null);

        View buttonView = activity.findViewById(R.id.netease_mpay__show_more_channel);
        buttonView.setOnClickListener(new SafeClickListener() {

            @Override
            protected void onSafeClick(View v) {
                OrderInit.PayChannel selectedChannel = channelView.getSelectedChannel();
                showAllChannel(selectedChannel != null ? selectedChannel.channelType : null);
            }
        }.enableCustomListener());

        // Refreshes the button and amount for whatever channel binding left selected, which may be
        // null.
        updatePayButton(channelView.getSelectedChannel());
    }

    /**
     * Shows the full channel list. It has no "more" listener; instead a bottom-state listener
     * swaps the next-page button and the collapse button as the user scrolls.
     */
    private void showAllChannel(String channelType) {
        Logger2.log("showAllChannel : " + channelType);
        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.VISIBLE);

        final View buttonView = activity.findViewById(R.id.netease_mpay__next_page_channel);
        final View backView = activity.findViewById(R.id.netease_mpay__show_less_channel);
        RecyclerView listView = activity.findViewById(R.id.netease_mpay__all_channel_list);
        channelView.bindChannels(activity,
                ((CallbackPaymentSource) params).getGameId(),
                ChannelListManager.ChannelMode.ALL_PAY_CHANNEL,
                listView,
                orderInit.channels,
                channelType,
                orderInit.preferredChannel,
                orderInit.visibleCount,
                new PayChannelAdapter.OnChannelSelectedListener() {
                    @Override
                    public void onChannelSelected(OrderInit.PayChannel channel) {
                        updatePayButton(channel);
                    }
                },
                null,
                new ChannelListManager.OnBottomStateListener() {
                    @Override
                    public void onBottomStateChanged(boolean atBottom) {
                        switchChannelView(atBottom, buttonView, backView);
                    }
                });

        // 更多
        final RecyclerView finalListView = listView;
        buttonView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Each tap scrolls the full list forward by a page.
                ChannelListManager.scrollToNextPage(finalListView);
            }
        });

        // 收起
        backView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                OrderInit.PayChannel selectedChannel = channelView.getSelectedChannel();
                // Collapsing returns to the short list with the current selection kept.
                showMainChannel(selectedChannel != null ? selectedChannel.channelType : null);
            }
        }.enableCustomListener());

        updatePayButton(channelView.getSelectedChannel());
    }


    private String formatAmount(String amount) {
        // The amount is shown after the localized price-unit string, with no formatting of its
        // own.
        return PluginHelper.getString(activity, R.string.netease_mpay__price_unit_rmb) + amount;
    }

    private void updatePayButton(OrderInit.PayChannel channel) {
        // A selected but disabled channel shows the disabled button instead; a null selection
        // takes the enabled branch.
        if (channel != null && !channel.enabled) {
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        } else {
            int action = R.string.netease_mpay__confirm_pay;
            String track = "pay";
            if (channel != null) {
                // Insufficient balance wins over pendingFlag: such a channel shows the prepay
                // label and is tracked as "deposit", not "pay".
                if (channel.isBalanceInsufficient()) {
                    action = R.string.netease_mpay__goto_prepay;
                    track = "deposit";
                } else if (channel.pendingFlag) {
                    action = R.string.netease_mpay__one_step_pay;
                }
            }
            payButton.setText(action);
            StatsTracker.getInstance().trackViewClick(payButton, track);
            payButton.setVisibility(View.VISIBLE);
            disabledPayButton.setVisibility(View.GONE);
        }
        // Shows the selected channel's display price, or the order amount when nothing is
        // selected.
        amountText.setText(formatAmount(channel == null ? orderInit.getAmount() : channel.getDisplayPrice()));
    }


    private void initView() {
        // checkStandView is set the first time this runs, so later showSelector calls reuse the
        // views instead of setting the content view again; orderInit and account must be loaded
        // before the first call.
        if (checkStandView != null) {
            return;
        }
        activity.setContentView(R.layout.netease_mpay__pay_checkstand);

        setCloseVisible(true);
        setBackVisible(false);
        setTitle(PluginHelper.getString(activity, R.string.netease_mpay__pay));

        checkStandView = activity.findViewById(R.id.netease_mpay__pay_checkstand);
        amountText = activity.findViewById(R.id.netease_mpay__order_amount);
        payButton = activity.findViewById(R.id.netease_mpay__pay);
        disabledPayButton = activity.findViewById(R.id.netease_mpay__pay_disabled);
        Drawable gameDrawable = GameIconLoader.loadGameIcon(activity);
        if (gameDrawable != null) {
            ImageView gameIcon = activity.findViewById(R.id.netease_mpay__game_icon);
            gameIcon.setImageDrawable(gameDrawable);
        }
        TextView productNameView = activity.findViewById(R.id.netease_mpay__product_name);
        productNameView.setText(orderInit.productName);

        TextView userView = activity.findViewById(R.id.netease_mpay__user);
        userView.setText(account.userName);

        TextView titleView = activity.findViewById(R.id.netease_mpay__order_amount_title);
        titleView.setText(R.string.netease_mpay__pay_title);
        amountText.setText(formatAmount(orderInit.getAmount()));

        payButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                OrderInit.PayChannel channel = channelView.getSelectedChannel();
                // Tapping with no channel or a disabled one only shows a prompt; a valid choice
                // pays as non-designated.
                if (channel == null || !channel.enabled) {
                    toast(PluginHelper.getString(activity, R.string.netease_mpay__select_pay_channel));
                } else {
                    startPay(channel, false);
                }
            }
        }.enableCustomListener());
    }

    private void showSelector() {
        initView();
        checkStandView.setVisibility(View.VISIBLE);
        // The step becomes SELECTOR before the list is bound, so a pay error from now on toasts
        // without reopening the selector.
        this.state.setState(CheckStandStep.STATE_SELECTOR);
        // Passes the order's preferred channel as the channel type to preselect.
        showMainChannel(orderInit.preferredChannel);
    }

    private void showAlipayOneStepGuide() {
        // The guide needs a channel with id "alipay"; without one the order goes to the selector
        // instead.
        final OrderInit.PayChannel alipayChannel = orderInit.findChannelById("alipay");
        if (alipayChannel == null) {
            showSelector();
            return;
        }
        state.setState(CheckStandStep.STATE_GUIDE_ALIPAY_ONE_STEP);
        final int layoutId = R.layout.netease_mpay__pay_one_step_pay_dialog;
        try {
            final Dialog dialog = SdkSupportUtils.createTransparentDialog(activity, true);
            // The dialog cannot be cancelled, so it closes only through the close, pay or other
            // buttons.
            dialog.setCancelable(false);
            dialog.setContentView(layoutId);

            ImageView channelIcon = dialog.findViewById(R.id.netease_mpay__channel_icon);
            TextView channelName = dialog.findViewById(R.id.netease_mpay__channel_name);
            // The icon is requested at twice the 22 dimension in pixels, square, with the
            // channel's icon resource set as the error image.
            int icSize = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
            new ImageLoader2(alipayChannel.iconUrl, icSize, icSize).setErrorResId(alipayChannel.getIconRes(false))
                    .load(activity, ((CallbackPaymentSource) params).getGameId(), channelIcon);
            channelName.setText(alipayChannel.channelName);

            TextView productNameView = dialog.findViewById(R.id.netease_mpay__product_name);
            productNameView.setText(orderInit.productName);

            TextView amountView = dialog.findViewById(R.id.netease_mpay__order_amount);
            amountView.setText(formatAmount(alipayChannel.getDisplayPrice()));

            View closeButton = dialog.findViewById(R.id.netease_mpay__title_close);
            closeButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    StatsTracker.getInstance().logButtonClick(activity, "alipay_one_step_pay_guide", "close");
                    dialog.dismiss();
                    // Closing the guide counts as a user cancel back to the game, not a return to
                    // the selector.
                    resultNavigator.notifyCancel(PayResult.PayRedirectDestination.GAME);
                }
            });

            //适配动态视图大小

            ViewGroup.LayoutParams layoutParams = null;
            LinearLayout dialog_content = dialog.findViewById(R.id.netease_mpay__pay_one_step_pay_content);
            if (dialog_content != null) {
                layoutParams = dialog_content.getLayoutParams();
            }

            // The dialog window takes the content layout's width and height only when that view
            // and its params exist; otherwise the window keeps its default size.
            if (layoutParams != null) {
                dialog.getWindow().setLayout(layoutParams.width, layoutParams.height);
            }
            View onStepPayButton = dialog.findViewById(R.id.netease_mpay__one_step_pay);
            onStepPayButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    StatsTracker.getInstance().logButtonClick(activity, "alipay_one_step_pay_guide", "pay");
                    dialog.dismiss();
                    // Pays as designated through dispatchPay, so an error from this payment
                    // reopens the selector.
                    dispatchPay(((CallbackPaymentSource) params).orderId, alipayChannel, createPayCallback(alipayChannel, true));
                }
            });
            View otherButton = dialog.findViewById(R.id.netease_mpay__no_use_one_step_pay);
            otherButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    StatsTracker.getInstance().logButtonClick(activity, "alipay_one_step_pay_guide", "other");
                    dialog.dismiss();
                    showSelector();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Logger2.log(e);
            showSelector();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler sourceOfCallback) {
        // Only PayResult sources are handled; any other callback source is ignored.
        if (!(sourceOfCallback instanceof PayResult)) {
            return;
        }

        PayResult result = (PayResult) sourceOfCallback;
        // Request code 2 with needRepay goes back to the selector through onPayFailed. Code 2
        // otherwise, or a result bound for the game, is sent to the game. Code 0 opens the result
        // page. Code 1 reloads the order in place.
        if (2 == requestCode && result.needRepay) {
            onPayFailed(result.reason, result.payChannel);
        } else if (2 == requestCode || result.isGameDestination()) {
            // For an account with loginType 2 and payStatus 0 or 2, the stored account-center
            // config gets hasPaid = true; it is saved only when it was false. For example, code 2,
            // payStatus 0, hasPaid false leads to a save, then dispatch.
            if (account != null
                    && 2 == account.loginType
                    && (result.payStatus == 0 || 2 == result.payStatus)) {
                final AccountStore dataHelper = new AccountStore(activity, ((CallbackPaymentSource) params).getGameId());
                AccountCenterConfig notice = dataHelper.getConfigStore().getAccountCenter();
                if (notice != null && !notice.hasPaid) {
                    notice.hasPaid = true;
                    dataHelper.getConfigStore().saveAccountCenter(notice);
                }
            }
            this.resultNavigator.dispatchResult(PayResult.PayRedirectDestination.GAME, result.payStatus, result.paymentResult, result.reason);
        } else if (requestCode == 0) {
            notifyPayResult(result.payStatus, result.paymentResult, result.reason, result.payChannel);
        } else if (1 == requestCode) {
            loadOrder(false);
        }
    }

    private void loadOrder(final boolean firstLoad) {
        // Fetches the order for this game, channel, user and order id, passing whether the screen
        // is landscape.
        new OrderInitTask(activity, ((CallbackPaymentSource) params).getGameId(), ((CallbackPaymentSource) params).getChannel(), account.uid, ((CallbackPaymentSource) params).orderId, UiUtils.isLandscape(activity), new ResultCallback2<OrderInit>() {
            @Override
            public void onSuccess(OrderInit initResult) {
                orderInit = initResult;
                // The first load starts the checkout flow. A reload only refreshes the channel
                // list and pay button, so it relies on channelView having been created by the
                // first load.
                if (firstLoad) {
                    startPayment();
                } else {
                    channelView.updateChannels(orderInit.channels);
                    updatePayButton(channelView.getSelectedChannel());
                }
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, final String message) {
                // Errors go to handlePayError: retry repeats the load with the same firstLoad
                // flag. Cancel, fail and logout end on the result page with status 4, 1 or 3 and
                // no channel.
                CheckStandController.this.handlePayError(errorCode, message, new RetryCallback() {
                    @Override
                    public void retry() {
                        loadOrder(firstLoad);
                    }

                    @Override
                    public void cancel() {
                        notifyPayResult(4, PaymentResult.USER_CANCEL, message, null);
                    }

                    @Override
                    public void fail() {
                        notifyPayResult(1, PaymentResult.ORDER_ERROR, message, null);
                    }

                    @Override
                    public void logout() {
                        notifyPayResult(3, PaymentResult.USER_LOGOUT, message, null);
                    }
                });
            }
        }, false).execute();
    }

    private String getProductName() {
        return orderInit != null ? orderInit.productName : null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The state object must exist before loadOrder, because its callbacks call setState.
        state = new CheckStandState();
        loadOrder(true);
    }
}
