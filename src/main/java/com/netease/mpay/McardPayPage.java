/*
 * Lets the user pick a card denomination from a grid of the channel's amount options, enter a
 * prepaid card number and password, and submit them against the order through FeedbackSubmitTask.
 * onCreate builds the grid with a PriceAdapter, hands the same options to StatsTracker as strings,
 * and wires the inputs so that the number field moves focus to the password field. The password
 * field and the pay button both run submitCard. submitCard checks the selection and the fields in
 * order before requestPayment starts the task, whose callback routes success, errors and logout to
 * resultNavigator. The price sent is the selected denomination.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.task.FeedbackSubmitTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.widget.ClearableInputView;
import com.netease.mpay.view.widget.PriceAdapter;
import com.netease.mpay.view.widget.ItemSpacingDecoration;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;

import java.util.ArrayList;

public class McardPayPage extends AbstractPayActivity {

    public McardPayPage(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Holds the denomination choice; submitCard reads it through getSelectedPrice and treats a
     * null result as no selection.
     */
    private PriceAdapter priceAdapter;
    private ClearableInputView cardNumberInput;
    private ClearableInputView cardPasswordInput;

    /**
     * Checks in order the denomination, the card number and the password, and the first failure
     * shows its toast and stops. Fields are trimmed, so input made only of spaces counts as empty.
     */
    private void submitCard() {
        Integer price = priceAdapter.getSelectedPrice();
        if (price == null) {
            toast(PluginHelper.getString(activity, R.string.netease_mpay__mcard_err_empty_denomination));
            return;
        }
        String cardNumString = cardNumberInput.getText().trim();
        if (TextUtils.isEmpty(cardNumString)) {
            toast(PluginHelper.getString(activity, R.string.netease_mpay__input_mcard_number));
            return;
        }
        String cardPwdString = cardPasswordInput.getText().trim();
        if (TextUtils.isEmpty(cardPwdString)) {
            toast(PluginHelper.getString(activity, R.string.netease_mpay__input_mcard_password));
            return;
        }

        // The Integer is unboxed into requestPayment's int parameter; the null check above keeps
        // that unboxing from throwing.
        requestPayment(price, cardNumString, cardPwdString);
    }

    private void requestPayment(int price, String cardNumString, String cardPwdString) {

        final ResultCallback2<Void> payCallback = new ResultCallback2<Void>() {
            @Override
            public void onError(ErrorCode errorCode, final String message) {
                // retry and cancel only toast the message and leave the user on this page. fail
                // reports an error to ORDER_RESULT, and logout dispatches code 3 with USER_LOGOUT.
                handlePayErrorWithRetry(errorCode, message, false, new RetryCallback() {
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
                        resultNavigator.notifyError(PayResult.PayRedirectDestination.ORDER_RESULT, message);
                    }

                    @Override
                    public void logout() {
                        resultNavigator.dispatchResult(PayResult.PayRedirectDestination.ORDER_RESULT, 3, PaymentResult.USER_LOGOUT, message);
                    }
                });
            }

            @Override
            public void onSuccess(Void param) {
                resultNavigator.notifySuccess(PayResult.PayRedirectDestination.ORDER_RESULT);
            }
        };

        // The selected denomination is sent as the price, so choosing 50 sends 50, together with
        // the game id, the channel, the account uid, the order id and the trimmed card details.
        new FeedbackSubmitTask(activity,
                ((ChannelPaymentSource) params).getGameId(),
                ((ChannelPaymentSource) params).getChannel(),
                account.uid,
                ((ChannelPaymentSource) params).orderId,
                price,
                cardNumString, cardPwdString,
                payCallback)
                .start();
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createParams(intent);
    }

    protected ChannelPaymentSource createParams(Intent intent) {
        return new ChannelPaymentSource(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity.setContentView(R.layout.netease_mpay__mcard_pay);
        setCloseVisible(true);
        setBackVisible(((ChannelPaymentSource) params).showBack);
        setTitle(((ChannelPaymentSource) params).payChannel.channelName);

        // Landscape gives 4 grid columns and space_6 spacing; portrait gives 3 columns and
        // space_3.
        boolean landscape = SdkSupportUtils.isLandscapeResource(activity);

        RecyclerView priceListView = activity.findViewById(R.id.netease_mpay__mcard_price_list);
        priceListView.setLayoutManager(new GridLayoutManager(activity, landscape ? 4 : 3));
        priceAdapter = new PriceAdapter(activity, ((ChannelPaymentSource) params).payChannel.getAmountOptions());
        priceListView.setAdapter(priceAdapter);
        // The options are turned into strings in the same order they are given to the adapter, so
        // 10, 30, 50 become "10", "30", "50", one string per grid item for StatsTracker.
        ArrayList<String> priceStrList = new ArrayList<>();
        for (int priceInt : ((ChannelPaymentSource) params).payChannel.getAmountOptions()) {
            priceStrList.add(String.valueOf(priceInt));
        }
        StatsTracker.getInstance().trackRecyclerView(priceListView, priceStrList);

        int space = activity.getResources().getDimensionPixelSize(
                landscape ? R.dimen.netease_mpay__space_6 : R.dimen.netease_mpay__space_3);
        // The same pixel size is used for both spacing arguments.
        priceListView.addItemDecoration(new ItemSpacingDecoration(space, space));

        // fixed size, optimizes it
        priceListView.setHasFixedSize(true);

        cardNumberInput = new ClearableInputView(
                (EditText) activity.findViewById(R.id.netease_mpay__mcard_card_num1),
                activity.findViewById(R.id.netease_mpay__mcard_num1_delete), new UiUtils.ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // cardPasswordInput is still null until the next statement assigns it, so the
                // check covers a click handled before then.
                if (cardPasswordInput != null) {
                    cardPasswordInput.requestFocusAndClick();
                }
            }
        });
        cardPasswordInput = new ClearableInputView(
                (EditText) activity.findViewById(R.id.netease_mpay__mcard_card_num2),
                activity.findViewById(R.id.netease_mpay__mcard_num2_delete), new UiUtils.ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                submitCard();
            }
        });

        activity.findViewById(R.id.netease_mpay__pay).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                submitCard();
            }
        }.enableCustomListener());
    }

    @Override
    void onBackClick() {
        // Back cancels to ORDER_RESULT here, while close cancels to GAME.
        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.ORDER_RESULT);
    }

    @Override
    void onCloseClick() {
        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.GAME);
    }
}
