/*
 * Base for the SMS-code screen logic: subclasses implement submitCode and start. This class holds
 * the fragment, its SdkActivity, and the bind-or-pay values that must survive recreation.
 * restoreState and saveState use the same six bundle keys as SmsCodeFragment.newInstance, so the
 * fragment's arguments can seed this state on first creation.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;

public abstract class SmsCodePresenter implements SendSmsButton.ISendSmsListener {
    SmsCodeFragment fragment;
    SdkActivity activity;

    public String phone;
    public String quickPayId;
    public String chargeId;
    public String smsAttach;
    public String reSendSmsJson;
    public AddCardInfoPay.Amount orderAmount;

    protected SmsCodePresenter(SmsCodeFragment fragment) {
        this.fragment = fragment;
        // Read once at construction. SmsCodeFragment builds presenters in onCreate, where the
        // fragment is already attached to its activity.
        activity = (SdkActivity) fragment.getActivity();
    }

    public abstract void submitCode(String smsCode);

    public abstract void start();

    public void restoreState(Bundle outState) {
        // A null bundle leaves every field unchanged.
        if (outState == null) return;
        phone = outState.getString("addcard_phone");
        quickPayId = outState.getString("addcard_quickPayId");
        chargeId = outState.getString("addcard_chargeId");
        smsAttach = outState.getString("addcard_sms_attach");
        orderAmount = outState.getParcelable("pay_order_amount");
        reSendSmsJson = outState.getString("reSendSmsJsonString");
    }

    public void saveState(Bundle savedInstanceState) {
        // Skipping a null bundle keeps the method harmless when there is nothing to write into.
        if (savedInstanceState == null) return;
        savedInstanceState.putString("addcard_phone", phone);
        savedInstanceState.putString("addcard_quickPayId", quickPayId);
        savedInstanceState.putString("addcard_chargeId", chargeId);
        savedInstanceState.putString("addcard_sms_attach", smsAttach);
        savedInstanceState.putParcelable("pay_order_amount", orderAmount);
        savedInstanceState.putString("reSendSmsJsonString", reSendSmsJson);
    }
}
