/*
 * Runs a checkout screen for one order: onCreate builds the state holder and the order-result poll
 * engine, then requests the order's setup data, and selectPayFlow uses the reply to pick a path.
 * The path is a direct result query, a designated channel, a one-step or guide dialog, or the
 * channel selector. Channel fragments, dialogs and the poll engine all report back through shared
 * callbacks into startPayResultActivity or onPayChannelError. Those methods read and update
 * CheckStandState to decide whether to open the result page, fall back to the selector, or just
 * show a toast. orderInit, channelSelector and checkStandState are shared across all these paths.
 */
package com.netease.mpay;

import com.netease.mpay.task.base.ResultCallback2;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.AccountCenterConfig;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CallbackPaymentSource;
import com.netease.mpay.intent.ChannelOrderSource;
import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.intent.PayIntentParams;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.pay.nonqr.NonQrPayChannelFragment;
import com.netease.mpay.pay.nonqr.PayChannelQrFragment;
import com.netease.mpay.pay.nonqr.QrPayChannelFragment;
import com.netease.mpay.pay.poll.PollOrderResultEngine;
import com.netease.mpay.pay.presenter.ChannelPresenter;
import com.netease.mpay.pay.selector.PayChannelSelectorFragment;
import com.netease.mpay.pay.ui.UiHandler;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.PayChannelResponse;
import com.netease.mpay.task.AccountBindTask;
import com.netease.mpay.task.OrderInitTask;
import com.netease.mpay.view.widget.PayChannelAdapter;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.image.ImageLoader2;

/**
 * Every cast of params to CallbackPaymentSource below relies on createArgs returning one via
 * parseParams.
 */
public class PayCheckStand extends AbstractPayActivity {

    /**
     * Current stage of the flow. It is null until selectPayFlow first sets it, so every predicate
     * on it returns false before the order setup arrives.
     */
    private CheckStandState checkStandState;
    private UiHandler uiHandler;

    /**
     * Stays null until initCheckStandView inflates the layout, and serves as that method's
     * run-once guard.
     */
    private View checkStandView;
    private TextView orderAmountView;
    /**
     * Assigned only in showChannelSelector. showPayError and requestEcardChannel use it without a
     * null check; the poll callback checks for null.
     */
    private PayChannelSelectorFragment channelSelector;
    /**
     * Null until the order setup request succeeds. getProductName and the poll callback guard
     * against null; the other methods assume it is set.
     */
    private OrderInit orderInit;

    /**
     * Created in onCreate; started by pauseBriefly and stopped once a result page is opened.
     */
    private PollOrderResultEngine channelPayer;

    public PayCheckStand(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        // Delegates to parseParams, so subclasses that override that method change the params
        // object every cast here depends on.
        return parseParams(intent);
    }

    @Override
    void onBackClick() {
        // Back and close both cancel with the game as the destination, so they behave the same.
        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.GAME);
    }

    @Override
    void onCloseClick() {
        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.GAME);
    }

    private String getProductName() {
        // Before the setup reply arrives, result pages opened from an error get a null product
        // name.
        return orderInit != null ? orderInit.productName : null;
    }

    private void pauseBriefly() {
        // Starts order-result polling on the engine with a 3000L argument; the engine's onFinish
        // callback is wired in onCreate.
        channelPayer.pollOrderResult(3000L);
    }

    private void cancelPause() {
        // Called from startPayResultActivity so that polling does not outlive the opened result
        // page.
        channelPayer.stopPollOrderResult();
    }

    /**
     * Picks the fragment for a selected channel. A QR channel type gets the QR fragment. An
     * "alipay" channel whose app is not installed switches to the QR fragment only if an enabled
     * "alipayqr" channel shows the same price. For example, "6.00" vs "6.00" switches, but "6.00"
     * vs "6.50" does not. Every other case, including a failed switch, falls back to the non-QR
     * fragment.
     */
    private Fragment createChannelFragment(final OrderInit.PayChannel payChannel, PayResultCallback callback, ChannelPresenter presenter) {
        // Bundles source, account token, order id, channel and directPay into the object handed to
        // whichever fragment is chosen.
        ChannelPaymentSource paymentSource = new ChannelPaymentSource(((CallbackPaymentSource) params).getSource(), account.token,
                ((CallbackPaymentSource) params).orderId, payChannel, ((CallbackPaymentSource) params).directPay);
        Fragment channelFragment = null;
        if (PayChannelUtils.isQrChannel(payChannel.channelType)) {
            channelFragment = PayChannelQrFragment.newInstance(((CallbackPaymentSource) params).getGameId(), account, paymentSource, payChannel, callback, presenter);
        } else if ("alipay".equals(payChannel.channelType) &&
                !AppInstallUtil.isAlipayInstalled(activity)) {
            // Reported as soon as the app is found missing, even when no QR fallback turns out to
            // be possible.
            StatsTracker.getInstance().reportAppNotInstalled(activity, "alipay");
            OrderInit.PayChannel alipayQrChannel = orderInit.findEnabledChannel("alipayqr");
            // TextUtils.equals also treats two null display prices as equal.
            if (alipayQrChannel != null && TextUtils.equals(alipayQrChannel.getDisplayPrice(), payChannel.getDisplayPrice())) {
                channelFragment = QrPayChannelFragment.newInstance(((CallbackPaymentSource) params).getGameId(), account, paymentSource, payChannel, callback, presenter)
                        .setPendingChannel(alipayQrChannel);
            }
        }
        // Catches both non-QR channels and the case where the "alipayqr" switch was not possible.
        if (channelFragment == null) {
            channelFragment = NonQrPayChannelFragment.newInstance(((CallbackPaymentSource) params).getGameId(), paymentSource, payChannel, callback, presenter);
        }
        return channelFragment;
    }

    /**
     * Fetches the order setup for this game, channel, user and order, including the current
     * orientation. Success stores the reply and starts selectPayFlow. Failure is handed to
     * handlePayError with a RetryCallback: retry re-sends the whole request, while cancel, fail
     * and logout open the result page with status 4, 1 or 3.
     */
    private void requestOrderInit() {
        new OrderInitTask(activity, ((CallbackPaymentSource) params).getGameId(), ((CallbackPaymentSource) params).getChannel(),
                account.uid, ((CallbackPaymentSource) params).orderId, UiUtils.isLandscape(activity),
                new ResultCallback2<OrderInit>() {
            @Override
            public void onSuccess(OrderInit orderInit) {
                // This must be assigned before selectPayFlow runs, because that method and
                // everything it calls read orderInit without a null check.
                PayCheckStand.this.orderInit = orderInit;
                selectPayFlow();
            }

            @Override
            public void onError(ResultCallback2.ErrorCode code, String message) {
                handlePayError(code, message, new RetryCallback() {
                    @Override
                    public void retry() {
                        // Each retry builds and runs a new task; the failed one is not reused.
                        requestOrderInit();
                    }

                    @Override
                    public void cancel() {
                        finishWithResult(4, PaymentResult.USER_CANCEL, message);
                    }

                    @Override
                    public void fail() {
                        finishWithResult(1, PaymentResult.ORDER_ERROR, message);
                    }

                    @Override
                    public void logout() {
                        finishWithResult(3, PaymentResult.USER_LOGOUT, message);
                    }

                    // Passes a null channel, so the result page gets no price or channel type for
                    // setup failures.
                    private void finishWithResult(int payStatus, PaymentResult result, String message) {
                        startPayResultActivity(payStatus, result, message, null);
                    }
                });
            }
        }, false).execute();
    }

    /**
     * Opens the result page at most once per completed flow: after a call marks the state
     * complete, later calls return early. The contact flag sent to the page is true when the
     * one-step guide dialog is showing or the channel is marked one-step. Setup errors reach here
     * with state null, so they also mark the flow complete.
     */
    private void startPayResultActivity(int payStatus, PaymentResult result, String message, final OrderInit.PayChannel channel) {
        Logger2.debug("startPayResultActivity...");
        if (checkStandState.isComplete()) {
            Logger2.debug("CheckStandState has completed, startPayResultActivity ignore");
            return;
        }

        // True only while the one-step guide state is set, which includes payments dispatched from
        // that dialog's pay button.
        boolean needContactCs = checkStandState.isGuideAlipayOneStep();
        boolean isOneStep = channel != null && channel.oneStep;
        openPayResult(new ChannelOrderSource((PayIntentParams) params)
                .setOrderId(((CallbackPaymentSource) params).orderId).setResult(payStatus, result, message)
                .setOrderInfo(getProductName(), channel == null ? null : channel.getDisplayPrice(),
                        channel != null ? channel.channelType : null,
                        needContactCs || isOneStep));
        // In either one-step state polling keeps running and the state is left unchanged. For
        // example, in STATE_SELECTOR_ALIPAY_ONE_STEP a second result call would open the page
        // again.
        if (!checkStandState.isOneStepState()) {
            cancelPause();
            checkStandState.setState(PayState.STATE_COMPLETE);
        }
    }

    /**
     * Shows the one-step dialog only for the "alipay" channel type; any other type goes straight
     * to the selector. The state is set before the dialog is built so that errors during payment
     * are routed by onPayChannelError. Any exception while building the dialog, such as a missing
     * view, also falls back to the selector.
     */
    private void showAlipayOneStepGuide(final OrderInit.PayChannel channel) {
        if (!"alipay".equals(channel.channelType)) {
            showChannelSelector();
            return;
        }

        checkStandState.setState(PayState.STATE_GUIDE_ALIPAY_ONE_STEP);

        final String viewName = "alipay_one_step_pay_guide";
        try {
            final Dialog dialog = SdkSupportUtils.createTransparentDialog(activity, true);
            // Not cancelable, so the user must leave through close, pay or the switch button.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.netease_mpay__pay_one_step_pay_dialog);

            ImageView channelIconView = dialog.findViewById(R.id.netease_mpay__channel_icon);
            TextView channelNameView = dialog.findViewById(R.id.netease_mpay__channel_name);
            int channelIconDefRes = channel.getIconRes(false);
            // The icon is loaded at twice the icon dimension in pixels, square.
            int size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
            new ImageLoader2(channel.iconUrl, size, size).setDefaultImage(channelIconDefRes)
                    .load(activity, ((CallbackPaymentSource) params).getGameId(), channelIconView);
            channelNameView.setText(channel.channelName);
            ((TextView) dialog.findViewById(R.id.netease_mpay__product_name)).setText(orderInit.productName);
            ((TextView) dialog.findViewById(R.id.netease_mpay__order_amount)).setText(formatPrice(channel.getDisplayPrice()));

            View close = dialog.findViewById(R.id.netease_mpay__title_close);
            close.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    StatsTracker.getInstance().logButtonClick(activity, viewName, "close");
                    dialog.dismiss();
                    resultNavigator.notifyCancel(PayResult.PayRedirectDestination.GAME);
                }
            });

            LinearLayout contentArea = dialog.findViewById(R.id.netease_mpay__pay_one_step_pay_content);
            ViewGroup.LayoutParams contentLayout = contentArea != null ? contentArea.getLayoutParams() : null;
            // The window is resized only when the content view exists and has layout params;
            // otherwise the dialog keeps its default size.
            if (contentLayout != null) {
                dialog.getWindow().setLayout(contentLayout.width, contentLayout.height);
            }

            View alipayPayButton = dialog.findViewById(R.id.netease_mpay__one_step_pay);
            alipayPayButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    StatsTracker.getInstance().logButtonClick(activity, viewName, "pay");
                    dialog.dismiss();
                    // This calls dispatchPay directly, not startPayChannel, so no polling starts
                    // here and the state stays STATE_GUIDE_ALIPAY_ONE_STEP for the result logic.
                    dispatchPay(((CallbackPaymentSource) params).orderId, channel, createChannelCallback(channel));
                }
            });

            View switchButton = dialog.findViewById(R.id.netease_mpay__no_use_one_step_pay);
            switchButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    StatsTracker.getInstance().logButtonClick(activity, viewName, "other");
                    dialog.dismiss();
                    showChannelSelector();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            Logger2.error(ex);
            showChannelSelector();
        }
    }

    /**
     * Toasts the error and makes sure the selector is visible. For "weixinpay" the message is
     * replaced by a fixed resource string and the selector jumps to the "weixinpayqr" entry. When
     * the state is already the selector, channelSelector was set earlier, which is why it is not
     * null at that point.
     */
    private void showPayError(final String message, final OrderInit.PayChannel channel) {
        boolean isWeixinpay = "weixinpay".equals(channel.channelType);
        final String errorMessage = isWeixinpay
                ? PluginHelper.getString(activity, R.string.netease_mpay__weixinpay_weixin_not_install2) : message;
        toast(errorMessage);
        if (!checkStandState.isSelector()) {
            showChannelSelector();
        }
        if (isWeixinpay) {
            channelSelector.selectChannelById("weixinpayqr");
        }
    }

    /**
     * Builds the callback each payment path reports through. A non-success result on "epay" or
     * "ecard" is posted through uiHandler to onPayChannelError, which toasts and may show the
     * selector. Every other result opens the result page. onError and onPayChannel route to the
     * selector-recovery helpers with this channel or the one they are given.
     */
    private PayChannelCallback createChannelCallback(final OrderInit.PayChannel channel) {
        return new PayChannelCallback() {
            @Override
            public void onResult(int payStatus, PaymentResult result, final String reason) {
                Logger2.debug("OneStepPayChannelCallback... " + payStatus + " " + reason);
                // Both conditions are needed: a success on these channels still goes to the result
                // page.
                boolean isSilentShowErrorChannel = !PayStatus.isSuccessStatus(payStatus)
                        && ("epay".equals(channel.channelType)
                        || "ecard".equals(channel.channelType));
                if (isSilentShowErrorChannel) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPayChannelError(reason, channel);
                        }
                    });
                    return;
                }
                startPayResultActivity(payStatus, result, reason, channel);
            }

            @Override
            public void onError(String message) {
                showPayError(message, channel);
            }

            @Override
            public void onPayChannel(String message, OrderInit.PayChannel payChannel) {
                onPayChannelError(message, payChannel);
            }
        };
    }

    /**
     * Always toasts. It shows the selector only when recovery needs it: in a designated or guide
     * state, or in a one-step state when the failed channel type exists in the order's channels.
     * In the plain selector state, or when payChannel is null outside those states, only the toast
     * is shown.
     */
    private void onPayChannelError(String message, OrderInit.PayChannel payChannel) {
        toast(message);
        boolean disableChannel = payChannel != null && checkStandState.isOneStepState() && orderInit.findChannelById(payChannel.channelType) != null;
        if (disableChannel || checkStandState.isDesignated() || checkStandState.isGuide()) {
            showChannelSelector();
        }
    }

    /**
     * The same dialog serves "alipay" and "epay", told apart by state and stats view name; any
     * other type goes to the selector. Unlike the one-step dialog, its pay button goes through
     * startPayChannel, so polling starts after the user pays.
     */
    private void showAlipayGuide(final OrderInit.PayChannel channel) {
        final boolean isAlipay = "alipay".equals(channel.channelType);
        boolean isEpay = "epay".equals(channel.channelType);
        if (!isAlipay && !isEpay) {
            showChannelSelector();
            return;
        }

        checkStandState.setState(isAlipay ? PayState.STATE_GUIDE_ALIPAY : PayState.STATE_GUIDE_EPAY);
        final String viewName = isAlipay ? "alipay_guide" : "epay_guide";

        try {
            final Dialog dialog = SdkSupportUtils.createTransparentDialog(activity, true);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.netease_mpay__pay_alipay_guide_dialog);

            ImageView channelIconView = dialog.findViewById(R.id.netease_mpay__channel_icon);
            TextView channelNameView = dialog.findViewById(R.id.netease_mpay__channel_name);
            int channelIconDefRes = channel.getIconRes(false);
            int size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
            new ImageLoader2(channel.iconUrl, size, size).setDefaultImage(channelIconDefRes)
                    .load(activity, ((CallbackPaymentSource) params).getGameId(), channelIconView);
            channelNameView.setText(channel.channelName);

            // The game icon is set only when one loads; otherwise the layout's own image stays.
            Drawable gameIcon = GameIconLoader.loadGameIcon(activity);
            if (gameIcon != null) {
                ImageView gameIconView = dialog.findViewById(R.id.netease_mpay__game_icon);
                gameIconView.setImageDrawable(gameIcon);
            }

            ((TextView) dialog.findViewById(R.id.netease_mpay__product_name)).setText(orderInit.productName);
            ((TextView) dialog.findViewById(R.id.netease_mpay__user)).setText(account.getNickname(false));
            ((TextView) dialog.findViewById(R.id.netease_mpay__order_amount)).setText(formatPrice(channel.getDisplayPrice()));

            View close = dialog.findViewById(R.id.netease_mpay__title_close);
            close.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    StatsTracker.getInstance().logButtonClick(activity, viewName, "close");
                    dialog.dismiss();
                    resultNavigator.notifyCancel(PayResult.PayRedirectDestination.GAME);
                }
            });

            LinearLayout contentArea = dialog.findViewById(R.id.netease_mpay__pay_alipay_guide_content);
            ViewGroup.LayoutParams contentLayout = contentArea != null ? contentArea.getLayoutParams() : null;
            if (contentLayout != null) {
                dialog.getWindow().setLayout(contentLayout.width, contentLayout.height);
            }

            View alipayPayButton = dialog.findViewById(R.id.netease_mpay__alipay_pay);
            alipayPayButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    StatsTracker.getInstance().logButtonClick(activity, viewName, "pay");
                    dialog.dismiss();
                    startPayChannel(channel, false);
                }
            });

            View switchButton = dialog.findViewById(R.id.netease_mpay__no_use_alipay_pay);
            switchButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    StatsTracker.getInstance().logButtonClick(activity, viewName, "other");
                    dialog.dismiss();
                    showChannelSelector();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            Logger2.error(ex);
            showChannelSelector();
        }
    }

    /**
     * Prepends the currency unit string to the price as is. A unit "U" and price "6.00" give
     * "U6.00"; a null price gives the unit followed by "null", per Java string concatenation.
     */
    private String formatPrice(String priceStr) {
        return PluginHelper.getString(activity, R.string.netease_mpay__price_unit_rmb) + priceStr;
    }

    /**
     * Runs the account bind request for this order. On success with a non-negative channel id it
     * updates the existing "ecard" channel in place and refreshes the selector list. Errors use
     * the same retry, cancel, fail and logout mapping as the setup request.
     */
    private void requestEcardChannel() {
        new AccountBindTask(activity, ((CallbackPaymentSource) params).getGameId(), ((CallbackPaymentSource) params).getChannel(),
                account.uid, ((CallbackPaymentSource) params).orderId, new ResultCallback2<PayChannelResponse>() {
            @Override
            public void onSuccess(PayChannelResponse payChannelResponse) {
                // A negative channel id is ignored silently, with no toast or result page.
                if (payChannelResponse.channelId < 0) {
                    return;
                } else {
                    OrderInit.PayChannel ecardChannel = orderInit.findChannelById("ecard");
                    if (ecardChannel == null) {
                        return;
                    }
                    // applyTo mutates the channel inside orderInit.channels, so passing the same
                    // list below is enough to show the change.
                    payChannelResponse.applyTo(ecardChannel);
                    // channelSelector is used unchecked here; this path is reached from
                    // onActivityResult after the selector has been shown.
                    channelSelector.setChannels(orderInit.channels);
                }
            }

            @Override
            public void onError(ResultCallback2.ErrorCode code, String message) {
                handlePayError(code, message, new RetryCallback() {
                    @Override
                    public void retry() {
                        requestEcardChannel();
                    }

                    @Override
                    public void cancel() {
                        finishWithResult(4, PaymentResult.USER_CANCEL, message);
                    }

                    @Override
                    public void fail() {
                        finishWithResult(1, PaymentResult.ORDER_ERROR, message);
                    }

                    @Override
                    public void logout() {
                        finishWithResult(3, PaymentResult.USER_LOGOUT, message);
                    }

                    private void finishWithResult(int payStatus, PaymentResult result, String message) {
                        startPayResultActivity(payStatus, result, message, null);
                    }
                });
            }
        }).execute();
    }

    /**
     * The order of checks sets priority. A lone "tiktokpay" channel comes first, then a designated
     * method, then the one-step dialog, then the "alipay" guide, then the "epay" guide, and the
     * selector is the fallback.
     */
    private void selectPayFlow() {
        checkStandState.setState(PayState.STATE_INIT);

        // 只有TiktokPay一种支付方式
        if (orderInit.channels.size() == 1 && "tiktokpay".equals(orderInit.channels.get(0).channelType)) {
            // No checkout UI is built, and the state stays STATE_INIT while the result is queried
            // directly.
            queryOrderResult(((CallbackPaymentSource) params).orderId);
            return;
        }

        // A designated method counts only when payMethod is non-empty.
        boolean isDesignatedPay = !TextUtils.isEmpty(((CallbackPaymentSource) params).payMethod);
        OrderInit.PayChannel designatedChannel = isDesignatedPay ? orderInit.findEnabledChannel(((CallbackPaymentSource) params).payMethod) : null;
        if (isDesignatedPay) {
            if (designatedChannel != null) {
                checkStandState.setState(PayState.STATE_DESIGNATED);
                startPayChannel(designatedChannel, true);
                return;
            } else if (((CallbackPaymentSource) params).strictPayMethod) {
                resultNavigator.notifyError(PayResult.PayRedirectDestination.GAME, PluginHelper.getString(activity, R.string.netease_mpay__pay_method_not_allowed));
                return;
            }
        }

        OrderInit.PayChannel alipay = orderInit.findEnabledChannel("alipay");
        OrderInit.PayChannel epay = orderInit.findEnabledChannel("epay");
        // An enabled "alipay" channel with neither one-step nor an "alipay" guide still falls
        // through to the "epay" check.
        if (alipay != null) {
            if (orderInit.alipayOneStepEnabled) {
                showAlipayOneStepGuide(alipay);
                return;
            } else if ("alipay".equals(orderInit.guideChannel)) {
                showAlipayGuide(alipay);
                return;
            }
        }
        if (epay != null && "epay".equals(orderInit.guideChannel)) {
            showAlipayGuide(epay);
        } else {
            showChannelSelector();
        }
    }

    /**
     * Runs once. It replaces the whole activity content with the checkout layout and fills the
     * header. The amount first shows the order total, and a channel selection later replaces it
     * with that channel's display price.
     */
    private void initCheckStandView() {
        if (checkStandView != null) {
            return;
        }

        activity.setContentView(R.layout.netease_mpay__pay_checkstand2);
        setCloseVisible(true);
        setBackVisible(false);
        setTitle(PluginHelper.getString(activity, R.string.netease_mpay__pay));
        checkStandView = activity.findViewById(R.id.netease_mpay__pay_checkstand2);

        orderAmountView = activity.findViewById(R.id.netease_mpay__order_amount);
        orderAmountView.setText(formatPrice(orderInit.getAmount()));
        Drawable gameIcon = GameIconLoader.loadGameIcon(activity);
        if (gameIcon != null) {
            ImageView gameIconView = activity.findViewById(R.id.netease_mpay__game_icon);
            gameIconView.setImageDrawable(gameIcon);
        }
        ((TextView) activity.findViewById(R.id.netease_mpay__product_name)).setText(orderInit.productName);
        ((TextView) activity.findViewById(R.id.netease_mpay__user)).setText(account.getNickname(false));
    }

    /**
     * Shows the checkout view and marks the selector state, even when the fragment already exists.
     * If a selector fragment is already attached to its container, it is reused and only its
     * channel list is refreshed, keeping the listeners it was created with. Otherwise a new one is
     * built and added.
     */
    private void showChannelSelector() {
        initCheckStandView();
        checkStandView.setVisibility(View.VISIBLE);
        checkStandState.setState(PayState.STATE_SELECTOR);

        final View channelInfoView = activity.findViewById(R.id.netease_mpay__pay_channel_info2);
        final FragmentManager fm = activity.getSupportFragmentManager();
        channelSelector = (PayChannelSelectorFragment) fm.findFragmentById(R.id.netease_mpay__pay_channel_selector2);
        if (channelSelector != null) {
            channelSelector.setChannels(orderInit.channels);
            return;
        }

        // On each selection this builds a presenter that routes errors, payments and toasts back
        // to this class, then replaces the channel info container with that channel's fragment.
        channelSelector = PayChannelSelectorFragment.newInstance(((CallbackPaymentSource) params).getGameId(), orderInit.channels, orderInit.preferredChannel, new PayChannelAdapter.OnChannelSelectedListener() {
            @Override
            public void onChannelSelected(final OrderInit.PayChannel channel) {
                Logger2.debug("SelectPayChannel2Activity onPayChannelSelected: " + channel);
                orderAmountView.setText(formatPrice(channel.getDisplayPrice()));

                ChannelPresenter channelPresenter = new ChannelPresenter() {
                    @Override
                    public void handleError(ResultCallback2.ErrorCode code, String message, boolean setFinishPaid, RetryCallback retryCallback) {
                        handlePayErrorWithRetry(code, message, setFinishPaid, retryCallback);
                    }

                    @Override
                    public void startPay(OrderInit.PayChannel payChannel) {
                        startPayChannel(payChannel, false);
                    }

                    @Override
                    public void showToast(String message) {
                        getToaster().showAlerter(message);
                    }
                };

                PayChannelCallback callback = createChannelCallback(channel);
                Fragment newFragment = createChannelFragment(channel, callback, channelPresenter);
                fm.beginTransaction().replace(R.id.netease_mpay__pay_channel_info2, newFragment).commit();
            }
        }, new PayChannelSelectorFragment.ListModeListener() {
            @Override
            public void onListModeChanged(boolean listMode) {
                Logger2.debug("SelectPayChannel2Activity onSelector2FragmentSwitched: " + listMode);
                // In list mode the channel info area is hidden so the list gets the space.
                channelInfoView.setVisibility(listMode ? View.GONE : View.VISIBLE);
            }
        }).setVisibleCount(orderInit.visibleCount);

        // channelSelector is assigned before this commit runs, so code after the call can already
        // use the field.
        fm.beginTransaction().add(R.id.netease_mpay__pay_channel_selector2, channelSelector).commit();
    }

    protected CallbackPaymentSource parseParams(Intent intent) {
        return new CallbackPaymentSource(intent);
    }

    /**
     * Only PayResult results are handled, routed by request code. Code 2 with needRepay goes back
     * to channel recovery. A code other than 2 whose destination is not the game opens the result
     * page for code 0, refreshes the "ecard" channel for code 1, and does nothing for other codes.
     * Every remaining case, for example code 2 without needRepay, is forwarded to the game.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler result) {
        Logger2.debug("onActivityResult... " + resultCode);
        if (result instanceof PayResult) {
            PayResult payResult = (PayResult) result;
            if (2 == requestCode && payResult.needRepay) {
                onPayChannelError(payResult.reason, payResult.payChannel);
            } else if (2 != requestCode && !payResult.isGameDestination()) {
                if (requestCode == 0) {
                    startPayResultActivity(payResult.payStatus, payResult.paymentResult, payResult.reason, payResult.payChannel);
                } else if (1 == requestCode) {
                    requestEcardChannel();
                }
            } else {
                // For accounts with loginType 2 and payStatus 0 or 2, this records that the user
                // has paid before the result is forwarded.
                if (account != null && account.loginType == 2 && (payResult.payStatus == 0 || payResult.payStatus == 2)) {
                    AccountStore accountStore = new AccountStore(activity, ((CallbackPaymentSource) params).getGameId());
                    AccountCenterConfig accountCenter = accountStore.getConfigStore().getAccountCenter();
                    // The config is saved only when the flag changes from false, so repeated
                    // results write nothing.
                    if (accountCenter != null && !accountCenter.hasPaid) {
                        accountCenter.hasPaid = true;
                        accountStore.getConfigStore().saveAccountCenter(accountCenter);
                    }
                }
                resultNavigator.dispatchResult(PayResult.PayRedirectDestination.GAME, payResult.payStatus, payResult.paymentResult, payResult.reason);
            }
        }
    }

    /**
     * The state holder is created before anything that reads it, and requestOrderInit runs last so
     * every field its callback needs already exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkStandState = new CheckStandState();

        channelPayer = new PollOrderResultEngine(activity, (CallbackPaymentSource) params, new PollOrderResultEngine.PollResultHandler() {
            @Override
            public void onFinish(int payStatus, PaymentResult result, String message) {
                // A poll that finishes before the setup reply is dropped.
                if (orderInit == null) {
                    return;
                }
                // Placeholder channel carrying the order's display info
                OrderInit.PayChannel channel = new OrderInit.PayChannel();
                // An empty, non-null type, so the result page gets "" as the channel type.
                channel.channelType = "";
                channel.channelName = orderInit.channelDisplayName;
                channel.iconUrl = orderInit.channelDisplayIcon;
                // The selected channel's icon overrides the order's display icon only when it is
                // non-empty.
                OrderInit.PayChannel currentChannel = channelSelector == null ? null : channelSelector.getSelectedChannel();
                if (currentChannel != null
                        && !TextUtils.isEmpty(currentChannel.iconUrl)) {
                    channel.iconUrl = currentChannel.iconUrl;
                }
                startPayResultActivity(payStatus, result, message, channel);
            }
        }, new PollOrderResultEngine.PollResultCallback() {
            @Override
            public void handleFailure(ResultCallback2.ErrorCode code, String message, boolean setFinishPaid, RetryCallback retryCallback) {
                handlePayErrorWithRetry(code, message, setFinishPaid, retryCallback);
            }
        });

        // uiHandler is created before any channel callback can post to it.
        uiHandler = new UiHandler(activity);

        requestOrderInit();
    }

    /**
     * Designated payments call pay with the flag true and then poll, except for QR channels. In
     * the non-designated case, QR channels only start polling. One-step channels in the "alipay"
     * family are dispatched directly, and only the exact "alipay" type sets the one-step selector
     * state. Everything else calls pay with the flag false. For example, a non-designated "alipay"
     * channel with oneStep set moves to STATE_SELECTOR_ALIPAY_ONE_STEP, is dispatched, and polls,
     * so a later result does not mark the flow complete.
     */
    void startPayChannel(OrderInit.PayChannel channel, boolean isDesignatedPay) {
        PayChannelCallback callback = createChannelCallback(channel);
        if (isDesignatedPay) {
            pay(((CallbackPaymentSource) params).orderId, orderInit.productName, channel, true, callback);
            if (!PayChannelUtils.isQrChannel(channel.channelType)) {
                pauseBriefly();
            }
        } else {
            if (PayChannelUtils.isQrChannel(channel.channelType)) {
                pauseBriefly();
            } else {
                boolean isAlipayOneStep = channel.oneStep && PayChannelUtils.isAlipayChannel(channel.channelType);
                if (isAlipayOneStep) {
                    // Other types in the "alipay" family take the direct dispatch without changing
                    // state.
                    if ("alipay".equals(channel.channelType)) {
                        checkStandState.setState(PayState.STATE_SELECTOR_ALIPAY_ONE_STEP);
                    }
                    dispatchPay(((CallbackPaymentSource) params).orderId, channel, callback);
                } else {
                    pay(((CallbackPaymentSource) params).orderId, orderInit.productName, channel, false, callback);
                }
                pauseBriefly();
            }
        }
    }

    /**
     * Stages set by selectPayFlow, the dialogs, the selector, startPayChannel and
     * startPayResultActivity. Only STATE_COMPLETE stops later result pages from opening.
     */
    private enum PayState {
        STATE_INIT,                 // 初始化状态
        STATE_DESIGNATED,           // 指定支付方式
        STATE_GUIDE_ALIPAY_ONE_STEP,// 支付宝一键支付弹窗
        STATE_GUIDE_ALIPAY,         // 支付宝支付指引弹窗
        STATE_GUIDE_EPAY,           // epay支付指引弹窗
        STATE_SELECTOR,             // 支付选择器
        STATE_SELECTOR_ALIPAY_ONE_STEP, // 支付宝一键支付
        STATE_COMPLETE              // 支付完成
    }

    /**
     * Holds one stage and answers exact-match questions about it, logging every change. isGuide
     * covers only the two plain guide dialogs; the one-step dialog is covered by isOneStepState
     * together with the one-step selector stage.
     */
    private static class CheckStandState {

        /**
         * Null until the first setState, so every predicate below returns false before then.
         */
        private PayState state;

        void setState(PayState state) {
            Logger2.debug("CheckStandState.setState: " + state);
            this.state = state;
        }

        boolean isDesignated() {
            return this.state == PayState.STATE_DESIGNATED;
        }

        boolean isGuideAlipayOneStep() {
            return this.state == PayState.STATE_GUIDE_ALIPAY_ONE_STEP;
        }

        boolean isGuide() {
            return isGuideAlipay() || isGuideEpay();
        }

        boolean isGuideAlipay() {
            return this.state == PayState.STATE_GUIDE_ALIPAY;
        }

        boolean isGuideEpay() {
            return this.state == PayState.STATE_GUIDE_EPAY;
        }

        boolean isSelector() {
            return this.state == PayState.STATE_SELECTOR;
        }

        boolean isSelectorAlipayOneStep() {
            return this.state == PayState.STATE_SELECTOR_ALIPAY_ONE_STEP;
        }

        /**
         * Used to keep polling alive and to skip marking the flow complete after a result page
         * opens.
         */
        boolean isOneStepState() {
            return isGuideAlipayOneStep() || isSelectorAlipayOneStep();
        }

        boolean isComplete() {
            return this.state == PayState.STATE_COMPLETE;
        }
    }
}
