/*
 * An abstract presenter that holds the card-binding data for the SMS step and lets subclasses
 * decide what happens when the view is ready and a code is submitted. The fragment creates a
 * subclass in onCreate, calls loadArguments with its arguments, then calls onViewReady once its
 * views are wired. It calls submitCode each time the done button is pressed.
 */
package addcard;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.SendSmsButton;

public abstract class AddCardSmsPresenter implements SendSmsButton.ISendSmsListener {
    /**
     * The host activity is cast to SdkActivity, so the fragment must be attached to one when the
     * presenter is built.
     */
    protected AddCardSmsPresenter(AddCardSmsFragment fragment) {
        this.fragment = fragment;
        this.activity = (SdkActivity) fragment.getActivity();
    }

    AddCardSmsFragment fragment;
    SdkActivity activity;

    public String bankId;
    public String cardNumber;
    public String phone;
    public String certNum;
    public String accountName;
    public String creditExpire;
    public String cvv2;
    public String phoneType;

    public String quickPayId;
    public String chargeId;
    public String smsAttach;

    public String prefillQuickPayId;

    /**
     * With a null Bundle every field stays null; missing keys likewise leave their fields null.
     */
    public void loadArguments(Bundle b) {
        if(b==null) {
            return;
        }
        bankId = b.getString("addcard_bank_id");
        cardNumber = b.getString("addcard_card_number");
        phone = b.getString("addcard_phone");
        certNum = b.getString("forget_pwdsms_certNum");
        accountName = b.getString("addcard_account_name");
        creditExpire = b.getString("addcard_creditExpire");
        cvv2 = b.getString("addcard_cvv2");
        quickPayId = b.getString("addcard_quickPayId");
        chargeId = b.getString("addcard_chargeId");
        smsAttach = b.getString("addcard_sms_attach");
        phoneType = b.getString("prefill_mobile_phonetype");
        prefillQuickPayId = b.getString("prefill_mobile_quickpayid");
    }

    public abstract void onViewReady();

    /**
     * Receives the raw input text as typed; no trimming or validation happens before this call.
     */
    public abstract void submitCode(String code);
}
