/*
 * Shows the SMS code entry screen of the add-card flow. newInstance packs its inputs into the
 * arguments. onCreate picks a presenter by biz mode, 1 for AddCardSmsFragment and 2 for
 * AddCardSmsPayFragment, and restores it from saved state or from those arguments. onViewCreated
 * binds the input and buttons and then starts the presenter, and the done button passes the typed
 * code to presenter.submitCode. All tracking goes through trackCodeInputEventWithExtras, which
 * adds the order id and real-name flag.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;
import com.netease.epay.sdk.pay.R;

import java.util.HashMap;
import java.util.Map;

public class SmsCodeFragment extends FullSdkFragment implements View.OnClickListener {

    /**
     * Stays null when the biz mode is unknown; onClick and onViewCreated guard for that case.
     */
    SmsCodePresenter presenter = null;

    private EditText smsCodeInput;
    private Button doneButton;
    private SmsErrorTextView smsErrorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so any layout params from the root are not applied.
        return inflater.inflate(R.layout.epaysdk_actv_addcard_sms, null);
    }

    /**
     * On first creation the presenter's restoreState receives this Bundle, because onCreate falls
     * back to the arguments when there is no saved state.
     */
    public static SmsCodeFragment newInstance(
            int biz_mode,
            String bankId,
            String phone, String quickPayId, String smsAttach, String chargeId, AddCardInfoPay.Amount orderAmount,
            String reSendSmsJson, String paySchemaId
    ) {

        Bundle args = new Bundle();
        args.putInt("AddCard3SmsActivity_biz_mode", biz_mode);
        args.putString("addcard_bank_id", bankId);
        args.putString("addcard_phone", phone);
        args.putString("reSendSmsJsonString", reSendSmsJson);
        args.putString("addcard_quickPayId", quickPayId);
        args.putString("addcard_sms_attach", smsAttach);
        args.putString("addcard_chargeId", chargeId);
        args.putString("paySchemaId", paySchemaId);
        args.putParcelable("pay_order_amount", orderAmount);
        SmsCodeFragment fragment = new SmsCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void back(View view) {
        super.back(view);
        trackCodeInputEvent("topNavigationBar", "back", "click");
    }

    @Override
    public void onClick(View view) {
        if (view == doneButton) {

            if (presenter != null) {
                presenter.submitCode(smsCodeInput.getText().toString());
            } else {
                ExceptionUtil.uploadSentry("EP1927_P");
                ToastUtil.show(getActivity(), "出错了");
            }
        } else if (view == smsErrorView) {
            // Because the fragment takes over this view's click listener, it calls the view's own
            // onClick to keep its behaviour, then tracks the tap.
            smsErrorView.onClick(smsErrorView);
            trackCodeInputEvent("codeInput", "notReceived", "click");

        }


    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The enter event is logged before the mode is checked, so it fires even when the page
        // then closes.
        trackCodeInputEvent(null, null, "enter");

        int biz_mode = getArguments().getInt("AddCard3SmsActivity_biz_mode", 0);

        switch (biz_mode) {
            case 1:
                presenter = new AddCardSmsFragment(this);
                break;
            case 2:
                presenter = new AddCardSmsPayFragment(this);
                break;
            // An unknown mode, including a missing argument that defaults to 0, reports an error,
            // finishes the host activity and leaves presenter null.
            default:
                ExceptionUtil.uploadSentry("EP1925_P");
                ToastUtil.show(getActivity(), "出错了");
                getActivity().finish();
                return;
        }

        // With no saved state, the creation arguments serve as the state, so restoreState always
        // receives a Bundle.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        presenter.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            if (outState != null) {
                presenter.saveState(outState);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // With no presenter, the views are never bound, so smsCodeInput and doneButton stay null.
        if (presenter == null) {
            ExceptionUtil.uploadSentry("EP1926_P");
            return;
        }

        smsCodeInput = (EditText) findV(R.id.et_input_sms);
        smsCodeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires when text is inserted at position 0 with nothing replaced. Typing the
                // first digit into an empty box is such a case, and so is any later insertion at
                // the start.
                if (start == 0 && before == 0) {
                    trackCodeInputEvent("codeInput", "codeInput", "input");
                }
            }
        });

        doneButton = (Button) findV(R.id.btn_done);
        smsErrorView = (SmsErrorTextView) findV(R.id.tv_receiving_sms_error);
        smsErrorView.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        doneButton.setTag(BaseConstants.VIEW_TAG_KEY_RISK_LABEL, "acSms");
        new EditBindButtonUtil(doneButton).addEditText(smsCodeInput);
        ((SmsErrorTextView) findV(R.id.tv_receiving_sms_error)).setIsBankSend(true);

        smsCodeInput.requestFocus();
        // The presenter starts only after the views are bound and the input has focus.
        presenter.start();
        LogicUtil.showSoftInput(smsCodeInput);
        updateViews(view);
    }

    public void trackCodeInputEvent(String bz, String event, String action) {
        trackCodeInputEventWithExtras(bz, event, action, null);
    }

    public void trackCodeInputEventWithExtras(String bz, String event, String action, Map<String, String> extInfo) {

        // A map passed in by the caller is changed in place with the two added keys.
        Map<String, String> extras = extInfo == null ? new HashMap<String, String>() : extInfo;
        extras.put("bizNo", BaseData.getBus().orderId);
        extras.put("isRealName", BaseData.isRealName() + "");

        EpayDaTrackUtil.trackEvent("cardBind", "codeInput", bz, event, action, extras);
    }

    public void clearSmsInput() {
        smsCodeInput.setText("");
    }
}
