/*
 * Collects a prepaid card number and password for an order with a set price and submits them
 * through FeedbackSubmitTask. onCreate shows the channel's display price and wires two
 * ClearableInputViews: the number field's action moves focus to the password field, whose action,
 * like the pay button, runs validateInput. validateInput checks both fields before submitRecharge
 * converts the price to an integer and starts the task. The task's callback routes success, errors
 * and logout to resultNavigator.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.ChannelPaymentSource;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.task.FeedbackSubmitTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.widget.ClearableInputView;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;

public class McardDepositPage extends AbstractPayActivity {

    public McardDepositPage(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Both fields are assigned in onCreate; validateInput reads them without a null check, so it
     * depends on onCreate having run.
     */
    private ClearableInputView cardNumberInput;
    private ClearableInputView cardPasswordInput;

    /**
     * Checks the number first, then the password, and the first empty one shows its toast and
     * stops the submit. Values are trimmed, so input made only of spaces counts as empty, and the
     * trimmed text is what gets sent.
     */
    private void validateInput() {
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

        submitRecharge(cardNumString, cardPwdString);
    }

    private void submitRecharge(String cardNumString, String cardPwdString) {

        // handlePayErrorWithRetry chooses the branch. retry and cancel only toast the message,
        // which leaves the user on this page with the inputs kept. fail reports an error to
        // ORDER_RESULT, and logout dispatches code 3 with USER_LOGOUT.
        final ResultCallback2<Void> payCallback = new ResultCallback2<Void>() {
            @Override
            public void onError(ErrorCode errorCode, final String message) {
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

        int priceInt;
        try {
            // The display price is parsed as a float and truncated toward zero by intValue: "30"
            // gives 30 and "30.9" gives 30, while text that is not a number, or null, throws.
            priceInt = Float.valueOf(((ChannelPaymentSource) params).payChannel.getDisplayPrice()).intValue();
        } catch (Exception e) {
            Logger2.logException(e);
            // When the price cannot be converted, the order is cancelled to ORDER_RESULT and no
            // task is started.
            resultNavigator.notifyCancel(PayResult.PayRedirectDestination.ORDER_RESULT);
            return;
        }
        // The task gets the game id, the channel, the account uid, the order id, the integer price
        // and the trimmed card number and password.
        new FeedbackSubmitTask(activity,
                ((ChannelPaymentSource) params).getGameId(),
                ((ChannelPaymentSource) params).getChannel(),
                account.uid,
                ((ChannelPaymentSource) params).orderId,
                priceInt,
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
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler callback) {
        super.onActivityResult(requestCode, resultCode, data, callback);
        // After the superclass handles the result, the page finishes through the callback whatever
        // the request or result code was.
        callback.finishWithResult(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity.setContentView(R.layout.netease_mpay__mcard_deposit);
        setCloseVisible(true);
        setBackVisible(((ChannelPaymentSource) params).showBack);
        setTitle(PluginHelper.getString(activity, R.string.netease_mpay__recharge_title));

        TextView priceView = activity.findViewById(R.id.netease_mpay__mcard_price);
        // Shows the unit string followed by the raw display price text, not the truncated integer
        // that is sent at submit.
        priceView.setText(PluginHelper.getString(activity, R.string.netease_mpay__price_unit_rmb) + ((ChannelPaymentSource) params).payChannel.getDisplayPrice());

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
                validateInput();
            }
        });

        activity.findViewById(R.id.netease_mpay__pay).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                validateInput();
            }
        }.enableCustomListener());
    }

    @Override
    void onBackClick() {
        // Back cancels to CONTINUE_DEPOSIT, while close cancels to GAME.
        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.CONTINUE_DEPOSIT);
    }

    @Override
    void onCloseClick() {
        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.GAME);
    }
}
