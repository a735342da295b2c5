/*
 * Shared base for the biz-mode presenters of the SMS step. The constructor takes the fragment and
 * its activity, loadArguments copies the card fields out of the fragment's argument bundle, and
 * subclasses supply onViewReady and submitCode.
 */
package addcard;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.SendSmsButton;

public abstract class AddCardSmsPresenter implements SendSmsButton.ISendSmsListener {
    /**
     * The fragment creates this in onCreate, so getActivity already returns the host; it is cast
     * to SdkActivity.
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
     * With null args every field stays null, and each key that is missing also gives null.
     */
    public void loadArguments(Bundle args) {
        if(args==null) {
            return;
        }
        bankId = args.getString("addcard_bank_id");
        cardNumber = args.getString("addcard_card_number");
        phone = args.getString("addcard_phone");
        certNum = args.getString("forget_pwdsms_certNum");
        accountName = args.getString("addcard_account_name");
        creditExpire = args.getString("addcard_creditExpire");
        cvv2 = args.getString("addcard_cvv2");
        quickPayId = args.getString("addcard_quickPayId");
        chargeId = args.getString("addcard_chargeId");
        smsAttach = args.getString("addcard_sms_attach");
        phoneType = args.getString("prefill_mobile_phonetype");
        prefillQuickPayId = args.getString("prefill_mobile_quickpayid");
    }

    /**
     * Called once from onViewCreated, after the input and buttons are wired.
     */
    public abstract void onViewReady();

    /**
     * Gets the raw text of the input, which can be empty, because the fragment checks nothing
     * before the call.
     */
    public abstract void submitCode(String code);
}
