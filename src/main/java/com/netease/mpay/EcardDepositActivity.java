/*
 * Shows the prepaid-card payment screen for an order and submits the card number and password for
 * that order. onCreate fills in the user name, the balance and the price from the order params,
 * then wires two clearable input fields and a deposit button to the shared submitIfValid check. A
 * valid submit starts an ExtraInfoSubmitTask with the order's identifiers and hands its outcome to
 * an EcardDepositCallback. Close and back both report a cancel, but to different redirect
 * destinations.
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
import com.netease.mpay.intent.OrderPayParams;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.ExtraInfoSubmitTask;
import com.netease.mpay.view.widget.ClearableInputView;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;

public class EcardDepositActivity extends AbstractPayActivity {
    private ClearableInputView cardNumField;
    private ClearableInputView passwordField;

    public EcardDepositActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected BaseIntentParams createArgs(Intent bundle) {
        return createEcardIntent(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__ecard_deposit);

        setCloseVisible(true);
        // Back is shown only when the order is not a direct pay; when it is shown, onBackClick
        // reports CONTINUE_DEPOSIT rather than GAME.
        setBackVisible(!((OrderPayParams) params).directPay);
        setTitle(PluginHelper.getString(activity, R.string.netease_mpay__ecard_pay));

        TextView userNameView = activity.findViewById(R.id.netease_mpay__username);
        userNameView.setText(account.userName);

        TextView userBalanceView = (TextView) activity
                .findViewById(R.id.netease_mpay__user_balance_amount);
        TextView priceView = activity.findViewById(R.id.netease_mpay__order_price_of_amount);

        // A missing balance uses INVISIBLE, which keeps the row's space in the layout, while an
        // empty price below uses GONE and removes the row entirely.
        if (((OrderPayParams) params).balance != null) {
            userBalanceView.setText(((OrderPayParams) params).balance
                    + PluginHelper.getString(activity, R.string.netease_mpay__price_unit_dian));
            userBalanceView.setVisibility(View.VISIBLE);
        } else {
            userBalanceView.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(((OrderPayParams) params).price)) {
            // The raw price string goes through OrderInit.parseAmountUnits before it is put into
            // the template, so the template receives the parsed amount rather than the raw string.
            priceView.setText(PluginHelper.getFormattedString(activity, R.string.netease_mpay__ecard_need_balance_template, OrderInit.parseAmountUnits(((OrderPayParams) params).price)));
            priceView.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.GONE);
        }

        // The card field's listener moves focus to the password field. The null check covers a
        // click that arrives before passwordField is assigned a few lines below.
        cardNumField = new ClearableInputView((EditText) activity.findViewById(R.id.netease_mpay__ecard_card_num1),
                activity.findViewById(R.id.netease_mpay__ecard_num1_delete),
                new UiUtils.ThrottledClickListener() {
                    @Override
                    protected void onThrottledClick(View v) {
                        if (passwordField != null) {
                            passwordField.requestFocusAndClick();
                        }
                    }
                });

        // The password field's listener runs the same validation and submit path as the deposit
        // button, so both entry points behave identically.
        passwordField = new ClearableInputView((EditText) activity.findViewById(R.id.netease_mpay__ecard_card_num2),
                activity.findViewById(R.id.netease_mpay__ecard_num2_delete),
                new UiUtils.ThrottledClickListener() {
                    @Override
                    protected void onThrottledClick(View v) {
                        submitIfValid();
                    }
                });

        activity.findViewById(R.id.netease_mpay__deposit).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                submitIfValid();
            }
        }.enableCustomListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler handler) {
        super.onActivityResult(requestCode, resultCode, data, handler);

        // Once the base class has handled the result, the activity is finished unconditionally,
        // whatever the request or result code.
        handler.finishWithResult(activity);
    }

    @Override
    void onCloseClick() {
        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.GAME);
    }

    @Override
    void onBackClick() {
        resultNavigator.notifyCancel(PayResult.PayRedirectDestination.CONTINUE_DEPOSIT);
    }

    /**
     * Fields are checked in order: the password is read only after the card number passes. Both
     * values are trimmed, so input of only spaces counts as empty, shows its toast, and starts no
     * task.
     */
    private void submitIfValid() {
        String ecardId = cardNumField.getText().trim();

        if (TextUtils.isEmpty(ecardId)) {
            toast(PluginHelper.getString(activity, R.string.netease_mpay__input_ecard_number));
            return;
        }

        String ecardPassword = passwordField.getText().trim();
        if (TextUtils.isEmpty(ecardPassword)) {
            toast(PluginHelper.getString(activity, R.string.netease_mpay__input_ecard_password));
            return;
        }

        submitDeposit(ecardId, ecardPassword);
    }

    /**
     * Receives already-trimmed, non-empty values from submitIfValid and passes them on unchanged
     * with the app id, channel, uid, refer and order id.
     */
    private void submitDeposit(String ecardId, String ecardPasword) {
        ExtraInfoSubmitTask submitTask = new ExtraInfoSubmitTask(activity,
                ((OrderPayParams) params).getAppId(), ((OrderPayParams) params).getChannel(), account.uid, ecardId, ecardPasword,
                ((OrderPayParams) params).refer, ((OrderPayParams) params).orderId, new EcardDepositCallback(this));
        submitTask.execute();
    }

    /**
     * onCreate and submitDeposit cast params to OrderPayParams, so an override must keep returning
     * that type.
     */
    protected OrderPayParams createEcardIntent(Intent intent) {
        return new OrderPayParams(intent);
    }
}
