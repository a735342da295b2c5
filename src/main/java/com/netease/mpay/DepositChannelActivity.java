/*
 * Runs a deposit (recharge) checkout screen on the host activity. It reads a DepositParams from
 * the intent and shows the account name, balance and amounts, then lists pay channels in either a
 * main view or an all-channels view. Both views are bound through one ChannelListManager, and the
 * selected channel's type is carried across each switch. updatePayButton keeps the pay buttons in
 * step with the selection, and paying opens a result page. Back, close and returned activity
 * results go through resultNavigator. PollOrderResultEngine's deposit flag is set in onCreate and
 * cleared in onResume.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.ChannelOrderSource;
import com.netease.mpay.intent.DepositParams;
import com.netease.mpay.intent.PayIntentParams;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.pay.poll.PollOrderResultEngine;
import com.netease.mpay.server.response.DepositOrder;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.view.widget.ChannelListManager;
import com.netease.mpay.view.widget.PayChannelAdapter;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;

/**
 * All view lookups and the layout go through the activity passed to the constructor; params is
 * treated as a DepositParams everywhere because createArgs builds it through parseIntent.
 */
public class DepositChannelActivity extends AbstractPayActivity {

    /**
     * Shared by both channel views, so the selection survives a switch; created in onCreate before
     * the first showMainChannel, which the listeners below depend on.
     */
    private ChannelListManager channelView;
    /**
     * Exactly one of payButton and payDisabledButton is visible at a time, as set by
     * updatePayButton.
     */
    private Button payButton;
    private Button payDisabledButton;

    public DepositChannelActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * selectedChannelId is a channelType value; main mode gets a more-requested listener and no
     * bottom-state listener, the reverse of showAllChannel.
     */
    private void showMainChannel(final DepositOrder order, final String selectedChannelId) {
        Logger2.log("showMainChannel : " + selectedChannelId, order);
        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.VISIBLE);

        channelView.bindChannels(activity, ((DepositParams) params).getGameId(), ChannelListManager.ChannelMode.MAIN_PAY_CHANNEL, (RecyclerView) activity.findViewById(R.id.netease_mpay__main_channel_list),
                order.channels, selectedChannelId, order.defaultPayMethod, order.defaultShowSize,
                new PayChannelAdapter.OnChannelSelectedListener() {
                    @Override
                    public void onChannelSelected(OrderInit.PayChannel channel) {
                        updatePayButton(channel);
                    }
                },
                new ChannelListManager.OnMoreRequestedListener() {
                    @Override
                    public void onMoreRequested() {
                        // Passes the current selection's channelType so the all-channel list opens
                        // on it, or null when nothing is selected.
                        OrderInit.PayChannel cursor = channelView.getSelectedChannel();
                        showAllChannel(order, cursor != null ? cursor.channelType : null);
                    }
                },
                null);
        LinearLayout showMore = activity.findViewById(R.id.netease_mpay__show_more_channel);
        // The extra bottom margin is applied in portrait only, and only when the parent gives
        // RelativeLayout params; other params are left alone.
        if (!UiUtils.isLandscape(activity)) {
            if (showMore.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showMore.getLayoutParams();
                params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_15);
                showMore.setLayoutParams(params);
            }
        }
        // Gives the show-more row the same effect as the list's own more request: open the full
        // list keeping the current selection.
        showMore.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                OrderInit.PayChannel cursor = channelView.getSelectedChannel();
                showAllChannel(order, cursor != null ? cursor.channelType : null);
            }
        }.enableCustomListener());
        // Reads the selection back after binding, so the buttons match what the new list actually
        // selected.
        updatePayButton(channelView.getSelectedChannel());
    }

    /**
     * Shows exactly one control: at the bottom (true) next-page is hidden and show-less shown,
     * otherwise the reverse.
     */
    private void toggleChannelViews(boolean isBottom, View nextPage, View showLess) {
        nextPage.setVisibility(isBottom ? View.GONE : View.VISIBLE);
        showLess.setVisibility(isBottom ? View.VISIBLE : View.GONE);
    }

    /**
     * Mirrors showMainChannel in ALL_PAY_CHANNEL mode; the bottom-state listener swaps next-page
     * and show-less as the list scrolls.
     */
    private void showAllChannel(final DepositOrder order, final String selectedChannelId) {
        Logger2.log("showAllChannel : " + selectedChannelId, order);
        activity.findViewById(R.id.netease_mpay__main_channel).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__all_channel).setVisibility(View.VISIBLE);
        final View nextPageView = activity.findViewById(R.id.netease_mpay__next_page_channel);
        final View showLessView = activity.findViewById(R.id.netease_mpay__show_less_channel);
        final RecyclerView allChannelList = activity.findViewById(R.id.netease_mpay__all_channel_list);
        channelView.bindChannels(activity, ((DepositParams) params).getGameId(), ChannelListManager.ChannelMode.ALL_PAY_CHANNEL, allChannelList,
                order.channels, selectedChannelId, order.defaultPayMethod, order.defaultShowSize,
                new PayChannelAdapter.OnChannelSelectedListener() {
                    @Override
                    public void onChannelSelected(OrderInit.PayChannel channel) {
                        updatePayButton(channel);
                    }
                },
                null,
                new ChannelListManager.OnBottomStateListener() {
                    @Override
                    public void onBottomStateChanged(boolean bottom) {
                        toggleChannelViews(bottom, nextPageView, showLessView);
                    }
                });

        nextPageView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Scrolls the full list by one page; reaching the bottom then triggers the
                // bottom-state listener above.
                ChannelListManager.scrollToNextPage(allChannelList);
            }
        });

        // Returns to the main view and keeps the current selection's channelType.
        showLessView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                OrderInit.PayChannel cursor = channelView.getSelectedChannel();
                showMainChannel(order, cursor != null ? cursor.channelType : null);
            }
        }.enableCustomListener());
        updatePayButton(channelView.getSelectedChannel());
    }

    /**
     * A null selection counts as enabled, so the normal button shows with nothing selected; its
     * click handler then rechecks and shows a toast instead of paying.
     */
    private void updatePayButton(OrderInit.PayChannel cursor) {
        if (cursor == null || cursor.enabled) {
            payButton.setText(R.string.netease_mpay__confirm_deposit);
            payButton.setVisibility(View.VISIBLE);
            payDisabledButton.setVisibility(View.GONE);
        } else {
            payButton.setVisibility(View.GONE);
            payDisabledButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The DepositParams returned here is what every cast to DepositParams in this class depends
     * on.
     */
    protected DepositParams parseIntent(Intent intent) {
        return new DepositParams(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the early return below, so it is set even when the screen cancels at once.
        PollOrderResultEngine.setInDepositStatus(true);

        // Without a deposit order the screen cancels toward CONTINUE_PAY and skips the layout,
        // leaving channelView and both buttons null.
        if (((DepositParams) params).depositOrder == null) {
            resultNavigator.notifyCancel(PayResult.PayRedirectDestination.CONTINUE_PAY);
            return;
        }

        activity.setContentView(R.layout.netease_mpay__deposit_checkstand);
        setCloseVisible(true);
        setBackVisible(true);
        setTitle(PluginHelper.getString(activity, R.string.netease_mpay__recharge_title));

        channelView = new ChannelListManager(activity);

        ((TextView) activity.findViewById(R.id.netease_mpay__username)).setText(account.name);
        ((TextView) activity.findViewById(R.id.netease_mpay__user_balance_amount)).setText(((DepositParams) params).depositOrder.balance + PluginHelper.getString(activity, R.string.netease_mpay__price_unit_dian));

        TextView orderPriceOfAmount = activity.findViewById(R.id.netease_mpay__order_price_of_amount);
        // The needed-balance line is shown only for a non-empty orderPrice; otherwise it is
        // hidden.
        if (!TextUtils.isEmpty(((DepositParams) params).orderPrice)) {
            orderPriceOfAmount.setText(PluginHelper.getFormattedString(activity, R.string.netease_mpay__ecard_need_balance_template, OrderInit.parseAmountUnits(((DepositParams) params).orderPrice)));
            orderPriceOfAmount.setVisibility(View.VISIBLE);
        } else {
            orderPriceOfAmount.setVisibility(View.GONE);
        }

        ((TextView) activity.findViewById(R.id.netease_mpay__order_amount)).setText(OrderInit.formatPriceWithUnit(activity, ((DepositParams) params).orderAmount));

        payButton = activity.findViewById(R.id.netease_mpay__pay);
        payDisabledButton = activity.findViewById(R.id.netease_mpay__pay_disabled);
        payButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                OrderInit.PayChannel channel = channelView.getSelectedChannel();
                // Rechecked because the normal button is also visible when nothing is selected; a
                // disabled channel cannot start a payment.
                if (channel != null && channel.enabled) {
                    startPay(channel);
                } else {
                    toast(PluginHelper.getString(activity, R.string.netease_mpay__select_pay_channel));
                }
            }
        }.enableCustomListener());

        // The first view is the main list, with the order's defaultPayMethod as the initial
        // selection.
        showMainChannel(((DepositParams) params).depositOrder, ((DepositParams) params).depositOrder.defaultPayMethod);
    }

    @Override
    void onBackClick() {
        // Back returns to the deposit flow (CONTINUE_DEPOSIT), while close in onCloseClick returns
        // to the game.
        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.CONTINUE_DEPOSIT);
    }

    @Override
    void onCloseClick() {
        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.GAME);
    }

    /**
     * Pays the deposit order's id, passing null and false for the other arguments; a result opens
     * the result page tagged with this channel's type.
     */
    void startPay(final OrderInit.PayChannel channel) {
        pay(((DepositParams) params).depositOrder.orderId, null, channel, false, new PayResultCallback() {
            @Override
            public void onResult(int status, PaymentResult paymentResult, String reason) {
                openPayResult(new ChannelOrderSource((PayIntentParams) params)
                        .setOrderId(((DepositParams) params).depositOrder.orderId)
                        .setResult(status, paymentResult, reason)
                        .setChannelType(channel.channelType));
            }

            @Override
            public void onError(String message) {
                // Errors with an empty or null message are dropped silently; only non-empty
                // messages become a toast.
                if (!TextUtils.isEmpty(message)) {
                    toast(message);
                }
            }
        });
    }

    @Override
    protected BaseIntentParams createArgs(Intent data) {
        // Delegates to parseIntent so params is always a DepositParams.
        return parseIntent(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler handler) {
        // The base handling runs first; only PayResult handlers are handled further here.
        super.onActivityResult(requestCode, resultCode, data, handler);
        if (handler instanceof PayResult) {
            PayResult result = (PayResult) handler;
            // Request 2 or a game destination hands the result back; otherwise request 0 shows the result page.
            if (2 != requestCode && !result.isGameDestination()) {
                // Other request codes with a non-game destination are ignored: code 0 opens the
                // result page, code 1 does nothing, and code 2 is dispatched.
                if (requestCode == 0) {
                    openPayResult(new ChannelOrderSource((PayIntentParams) params)
                            .setOrderId(((DepositParams) params).depositOrder.orderId)
                            .setResult(result.payStatus, result.paymentResult, result.reason)
                            .setChannelType(result.payChannel.channelType));
                }
            } else {
                resultNavigator.dispatchResult(result.redirectDestination, result.payStatus, result.paymentResult, result.reason);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on resume, so the flag set in onCreate lasts only until the screen first
        // resumes.
        PollOrderResultEngine.setInDepositStatus(false);
    }
}
