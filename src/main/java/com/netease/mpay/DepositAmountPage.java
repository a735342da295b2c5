/*
 * Shows a top-up screen inside a host activity, with the user's name, the user's balance, the
 * price of the current order, a grid of preset amounts taken from the common config and an
 * optional e-card entry. onCreate uses a balance passed in the params, or loads it in the
 * foreground with UserBalanceTask before it builds the screen through showDepositUi. Picking an
 * amount makes a deposit order with CreateDepositOrderTask and opens channel selection. The e-card
 * entry opens the card activity, either with the game's order id or with a newly made deposit
 * order. Child results either go to the result navigator or reload the balance in the background,
 * and the balance field is shared by all of these callbacks.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.config.model.CommonConfig;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.ChannelOrderSource;
import com.netease.mpay.intent.DepositParams;
import com.netease.mpay.intent.PayIntentParams;
import com.netease.mpay.intent.OrderPayParams;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.server.response.DepositOrder;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.UserProfileResponse;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.task.CreateDepositOrderTask;
import com.netease.mpay.task.UserBalanceTask;
import com.netease.mpay.view.widget.DepositAmountAdapter;
import com.netease.mpay.view.widget.ItemSpacingDecoration;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;

public class DepositAmountPage extends AbstractPayActivity {
    /**
     * Assigned only in showDepositUi, so refreshBalance can run only after the screen has been
     * built once.
     */
    private TextView balanceView;
    /**
     * Taken from the intent params in onCreate, replaced by each successful balance load, and
     * passed on to the e-card activity; null means no balance is known yet.
     */
    private Integer balance;

    /**
     * Holds the whole checkstand; onCreate makes it INVISIBLE during the first balance load, so it
     * keeps its layout space but shows no half-filled screen.
     */
    private View checkstandView;

    public DepositAmountPage(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Requires balance to be set already, because refreshBalance is called partway through to fill
     * the balance label.
     */
    private void showDepositUi() {
        checkstandView.setVisibility(View.VISIBLE);
        TextView usernameText = activity.findViewById(R.id.netease_mpay__username);
        usernameText.setText(account.name);

        balanceView = activity.findViewById(R.id.netease_mpay__user_balance_amount);

        CommonConfig commonConfig = new CommonConfigStore(activity).getCommonConfig();
        View ecardView = activity.findViewById(R.id.netease_mpay__deposit_ecard_channel);
        // When the config turns the card off, GONE removes the entry from the layout entirely
        // instead of leaving an empty gap.
        if (commonConfig.isEcardEnabled()) {
            ecardView.setVisibility(View.VISIBLE);
            ecardView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (TextUtils.isEmpty(((OrderPayParams) params).orderId)) {
                        // a top-up without the game's order: the card pays a top-up order made as
                        // an amount's is, the card setting its amount
                        startDeposit(null);
                    } else {
                        // With a game order present, the card pays that order directly and no
                        // deposit order is created.
                        openEcard(((OrderPayParams) params).orderId);
                    }
                }
            }.enableCustomListener());
        }else{
            ecardView.setVisibility(View.GONE);
        }

        refreshBalance();

        TextView needbalanceText=activity.findViewById(R.id.netease_mpay__order_price_of_amount);
        // The price line appears only when the params carry a price; the parsed amount units are
        // formatted into the need-balance template.
        if (!TextUtils.isEmpty(((OrderPayParams) params).price)) {
            int priceAmount=OrderInit.parseAmountUnits(((OrderPayParams) params).price);
            needbalanceText.setText(String.format(PluginHelper.getString(activity,R.string.netease_mpay__ecard_need_balance_template),priceAmount));
            needbalanceText.setVisibility(View.VISIBLE);
        }else {
            needbalanceText.setVisibility(View.GONE);
        }

        final boolean isLandscape = SdkSupportUtils.isLandscapeResource(activity);
        int[] pointList = commonConfig.getPointList();

        // With no preset amounts there is nothing to pick, so the page cancels back toward
        // continuing payment instead of showing an empty grid.
        if (pointList != null && pointList.length > 0) {
            RecyclerView amountListView = activity.findViewById(R.id.netease_mpay__depoist_amount_list);
            // Four columns in landscape and three in portrait; for example, eight amounts fill two
            // rows in landscape, or three rows of 3, 3 and 2 in portrait.
            amountListView.setLayoutManager(new GridLayoutManager(activity, isLandscape ? 4 : 3));
            DepositAmountAdapter adapter = new DepositAmountAdapter(activity, pointList, new DepositAmountAdapter.OnAmountSelectedListener() {
                @Override
                public void onAmountSelected(String amount) {
                    // A non-null amount is what later sends startDeposit's success to channel
                    // selection rather than to the card.
                    startDeposit(amount);
                }
            });
            amountListView.setAdapter(adapter);
            Resources res = activity.getResources();
            // The same pixel size is used for both the horizontal and the vertical gap between
            // items.
            int spanSize = res.getDimensionPixelSize(isLandscape ? R.dimen.netease_mpay__space_5 : R.dimen.netease_mpay__space_2);
            amountListView.addItemDecoration(new ItemSpacingDecoration(spanSize, spanSize));
            amountListView.setHasFixedSize(true);
        } else {
            resultNavigator.notifyCancel(PayResult.PayRedirectDestination.CONTINUE_PAY);
        }
    }

    /**
     * Launches with request code 1, copying source, uid, refer and price from the current params
     * but taking the given order id, which may be a deposit order's id rather than the game's, and
     * the current balance.
     */
    private void openEcard(String orderId) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.EcardDepositActivity
                , new OrderPayParams(
                        ((OrderPayParams) params).getSource()
                        , ((OrderPayParams) params).uid
                        , ((OrderPayParams) params).refer
                        , orderId
                        , ((OrderPayParams) params).price
                        , balance)
                , null
                , 1);
    }

    /**
     * The label is the balance followed by the localized point-unit string.
     */
    private void refreshBalance() {
        String equivalence = PluginHelper.getString(activity, R.string.netease_mpay__price_unit_dian);
        balanceView.setText(balance + equivalence);
    }

    protected OrderPayParams parseIntent(Intent intent) {
        return new OrderPayParams(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler result) {
        super.onActivityResult(requestCode, resultCode, data, result);
        // The request code is not checked; only PayResult outcomes are acted on. GAME and
        // CONTINUE_PAY share one branch and are passed up with status, result and reason, while
        // any other destination keeps the user here.
        if (result instanceof PayResult) {
            PayResult payResult = (PayResult) result;
            switch (payResult.redirectDestination) {
                case GAME:
                case CONTINUE_PAY: {
                    resultNavigator.dispatchResult(payResult.redirectDestination,payResult.payStatus,payResult.paymentResult,payResult.reason);
                }
                break;
                default: {
                    // false selects a background load whose success only refreshes the label,
                    // because the screen already exists.
                    startBalancePay(false);
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__select_deposit_amount);

        setCloseVisible(true);
        // The back arrow shows only when refer equals 1; back cancels toward CONTINUE_PAY, while
        // close cancels toward GAME.
        setBackVisible(1 == ((OrderPayParams) params).refer);
        setTitle(PluginHelper.getString(activity, R.string.netease_mpay__recharge_title));

        checkstandView = activity.findViewById(R.id.netease_mpay__deposit_checkstand);

        // A balance in the params skips the network request; otherwise showDepositUi runs only
        // when the foreground load succeeds.
        balance = ((OrderPayParams) params).balance;
        if (balance != null) {
            showDepositUi();
        } else {
            checkstandView.setVisibility(View.INVISIBLE);
            startBalancePay(true);
        }
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return parseIntent(intent);
    }

    @Override
    void onBackClick() {
        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.CONTINUE_PAY);
    }

    @Override
    void onCloseClick() {
        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.GAME);
    }

    /**
     * Asks the server for a deposit order using the game id, channel, account token, refer and
     * game order id from the params; a null amount is the card path, where the card sets the
     * amount.
     */
    void startDeposit(final String amount){

        new CreateDepositOrderTask(
                activity
                , ((OrderPayParams) params).getGameId()
                , ((OrderPayParams) params).getChannel()
                , account.token
                , amount
                , ((OrderPayParams) params).refer
                , ((OrderPayParams) params).orderId
                , UiUtils.isLandscape(activity)
                , new ResultCallback2<DepositOrder>(){
            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, final String message) {
                // On retry, cancel and fail the message is only toasted and the user stays on the
                // page to pick again; only logout leaves, reporting the error toward ORDER_RESULT.
                handlePayErrorWithRetry(errorCode,message,false,new RetryCallback() {
                    @Override
                    public void retry() {
                        toast(message);
                    }

                    @Override
                    public void cancel() {
                        toast(message);
                    }

                    @Override
                    public void fail() {
                        toast(message);
                    }

                    @Override
                    public void logout() {
                        resultNavigator.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT,message);
                    }
                });
            }

            @Override
            public void onSuccess(DepositOrder depositOrder) {
                // A null amount is only passed from the e-card entry in showDepositUi.
                if (amount == null) {
                    // the e-card's top-up order
                    openEcard(depositOrder.orderId);
                    return;
                }
                // Launched with request code 1, so the outcome of channel selection comes back
                // through onActivityResult.
                ActivityLauncher.launch(activity
                        , ActivityLauncher.ActivityType.SelectDepositChannelActivity
                        , new DepositParams(
                                ((OrderPayParams) params).getSource()
                                , account.uid
                                , ((OrderPayParams) params).price
                                , amount
                                , depositOrder)
                        , null
                        , 1);
            }
        }).start();
    }

    /**
     * pending true is the first load, which uses the foreground balance type and builds the whole
     * screen on success; false is a refresh after a child returns, which uses the background type
     * and only updates the label.
     */
    void startBalancePay(final boolean pending) {
        final UserBalanceTask task = new UserBalanceTask(
                activity
                , ((OrderPayParams) params).getGameId()
                , ((OrderPayParams) params).getChannel()
                , pending ? UserBalanceTask.BalanceType.USER_BALANCE_IN_FOREGROUND : UserBalanceTask.BalanceType.USER_BALANCE_IN_BACKGROUND
                , new UserBalanceTask.BalanceCallback() {
            @Override
            public void onSuccess(UserProfileResponse userProfileResponse) {
                // The profile response's status field is what this page treats as the balance.
                balance = userProfileResponse.status;
                if (pending) {
                    showDepositUi();
                } else {
                    refreshBalance();
                }
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                // Retry repeats the load in the same mode; cancel returns toward CONTINUE_PAY;
                // fail and logout open the pay-result page with status 1 and PAY_CHANNEL_ERROR, or
                // status 3 and USER_LOGOUT, carrying the server message.
                handlePayError(errorCode, message,new RetryCallback() {
                    private void finishWithResult(int status,PaymentResult result, String message){
                        // The result source is built from the current params, read as
                        // PayIntentParams.
                        openPayResult(new ChannelOrderSource((PayIntentParams) params)
                                .setResult(status,result,message));
                    }

                    @Override
                    public void retry() {
                        startBalancePay(pending);
                    }

                    @Override
                    public void cancel() {
                        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.CONTINUE_PAY);
                    }

                    @Override
                    public void fail() {
                        finishWithResult(1,PaymentResult.PAY_CHANNEL_ERROR,message);
                    }

                    @Override
                    public void logout() {
                        finishWithResult(3,PaymentResult.USER_LOGOUT,message);
                    }
                });
            }
        });
        // The request starts right away; its callbacks write the shared balance field before
        // touching the views.
        task.start();
    }

}
