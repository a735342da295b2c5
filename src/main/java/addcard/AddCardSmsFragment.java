/*
 * Runs the SMS-code step of adding a bank card. newInstance packs the card details into the
 * argument bundle, and onCreate picks a presenter subclass by biz mode and passes it those
 * arguments. onViewCreated then wires the code input, the done button and the "not received" text,
 * and only after that calls presenter.onViewReady. A click on done hands the typed code to
 * presenter.submitCode. Every tracking event goes through trackEvent, which adds the presenter's
 * quickPayId and bankId, so the presenter must be created in onCreate before any view setup or
 * tracking.
 */
package addcard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.HashMap;
import java.util.Map;

public class AddCardSmsFragment extends FullSdkFragment implements View.OnClickListener{
    AddCardSmsPresenter presenter = null;
    private EditText smsInput;
    private Button doneButton;
    private SmsErrorTextView errorText;
    private AddCardConfig config;

    /**
     * Each key written here is read back by AddCardSmsPresenter.loadArguments, except the biz mode
     * key, which onCreate reads; a key spelled differently on either side leaves that presenter
     * field null.
     */
    public static AddCardSmsFragment newInstance(int bizMode, String bankId, String cardNumber, String phone, String certNum, String accountName,
                                                 String creditExpire, String cvv2, String quickPayId, String smsAttach, String chargeId, boolean mustSetPwd, String phoneType, String prefillQuickPayId) {
        Bundle bundle = new Bundle();
        bundle.putInt("AddCard3SmsActivity_biz_mode", bizMode);
        bundle.putString("addcard_bank_id", bankId);
        bundle.putString("addcard_card_number", cardNumber);
        bundle.putString("addcard_phone", phone);
        bundle.putString("forget_pwdsms_certNum", certNum);
        bundle.putString("addcard_account_name", accountName);
        bundle.putString("addcard_creditExpire", creditExpire);
        bundle.putString("addcard_cvv2", cvv2);
        bundle.putString("addcard_quickPayId", quickPayId);
        bundle.putString("addcard_sms_attach", smsAttach);
        bundle.putString("addcard_chargeId", chargeId);
        bundle.putBoolean("addcardsms_must_set_pwd", mustSetPwd);
        bundle.putString("prefill_mobile_phonetype", phoneType);
        bundle.putString("prefill_mobile_quickpayid", prefillQuickPayId);

        AddCardSmsFragment fragment = new AddCardSmsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Uses findV, so it only works once the view exists; the title comes from the config loaded in
     * onCreate, or from a fixed default text when no config was found.
     */
    public void showTopGuide() {
        findV(R.id.ll_addcard_top_guide).setVisibility(View.VISIBLE);
        if(config!= null){
            ((TextView) findV(R.id.tv_addcard_top_guide)).setText(config.titleThirdPage);
        } else {
            ((TextView) findV(R.id.tv_addcard_top_guide)).setText("填写验证码");
        }
    }

    @Override
    protected void back(View backBtn) {
        super.back(backBtn);
        trackEvent("topNavigationBar", "back", "click");
    }

    @Override
    public void onClick(View v) {
        // The presenter can be null here only if onCreate fell to its default branch; in that case
        // the user gets a toast and an error code is reported instead of a submit.
        if(v == doneButton) {
            if(presenter!=null) {
                presenter.submitCode(smsInput.getText().toString());
            } else {
                ToastUtil.show(getActivity(),"出错了");
                ExceptionUtil.uploadSentry("EP0406_P");
            }
        } else if(v == errorText) {
            // setOnClickListener(this) replaced the view's own listener, so its click handling is
            // called by hand here before the event is tracked.
            errorText.onClick(errorText);
            trackEvent("codeInput","notReceived", "click");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads as 0. Only modes 2 and 3 get a presenter; any other value, e.g. 0,
        // finishes the activity and returns before the config and arguments are loaded, leaving
        // presenter null.
        int bizMode = getArguments().getInt("AddCard3SmsActivity_biz_mode", 0);
        switch (bizMode) {
            case 2:
                presenter = new AddCardSmsFragment2(this);
                break;
            case 3:
                presenter = new AddCardSmsPresenterMode3(this);
                break;
            default:
                ToastUtil.show(getActivity(),"出错了");
                ExceptionUtil.uploadSentry("EP0405_P");
                getActivity().finish();
                return;
        }
        FragmentActivity activity = getActivity();
        // The config is taken only from an activity that implements ICardConfigMade; otherwise it
        // stays null and showTopGuide falls back to its default title.
        if(activity instanceof ICardConfigMade){
            config = ((ICardConfigMade) activity).getConfig();
        }

        // Arguments are loaded before the enter event, so that event already carries quickPayId
        // and bankId.
        presenter.loadArguments(getArguments());
        // 埋点
        trackEvent(null, null, "enter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_actv_addcard_sms, null);
    }

    @Override
    public void onViewCreated(View layout, Bundle savedInstanceState) {
        super.onViewCreated(layout, savedInstanceState);
        // A null presenter means onCreate rejected the biz mode; none of the views are wired and
        // the listeners stay unset.
        if(presenter==null) {
            ExceptionUtil.uploadSentry("EP0407");
            return;
        }
        smsInput = (EditText) findV(R.id.et_input_sms);
        smsInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires when text goes in at position 0 and replaces nothing. Typing "1" into an
                // empty field gives start=0, before=0, so it is tracked; the next digit has
                // start=1 and is not.
                if(start==0 && before==0) {
                    trackEvent("codeInput", "codeInput", "input");
                }
            }
        });
        doneButton = (Button) findV(R.id.btn_done);
        errorText = (SmsErrorTextView) findV(R.id.tv_receiving_sms_error);
        errorText.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // Without a short password the label is always the next-step string; with one, the card
        // controller's title is used only when it is non-empty, otherwise the layout's label
        // stays.
        if (!BaseData.hasShortPwd) {
            doneButton.setText(R.string.epaysdk_next_step);
        }else {
            AddOrVerifyCardController controller = ControllerRouter.getController("card");
            if (controller != null && !TextUtils.isEmpty(controller.doneButtonTitle)) {
                doneButton.setText(controller.doneButtonTitle);
            }
        }
        EditBindButtonUtil ebbUtil = new EditBindButtonUtil(doneButton);
        ebbUtil.addEditText(smsInput);
        // This is the same view as errorText, looked up again to mark the SMS as sent by the bank.
        SmsErrorTextView sms = (SmsErrorTextView) findV(R.id.tv_receiving_sms_error);
        sms.setIsBankSend(true);
        smsInput.requestFocus();
        // The presenter is told the view is ready only after every field above is assigned, and
        // the soft keyboard opens last, on the focused input.
        presenter.onViewReady();
        LogicUtil.showSoftInput(smsInput);
    }

    public void trackEvent(String page, String module, String event) {
        trackEvent(page, module, event, null);
    }

    /**
     * Presenter values overwrite any bizNo or bankId keys the caller put in map, and isRealName is
     * always added.
     */
    public void trackEvent(String page, String module, String event, Map<String, String> map) {
        if(map==null) {
            map = new HashMap<>();
        }
        if(presenter!=null) {
            map.put("bizNo", presenter.quickPayId);
            map.put("bankId", presenter.bankId);
        }
        map.put("isRealName", String.valueOf(BaseData.isRealName()));
        EpayDaTrackUtil.trackEvent("cardBind", "codeInput", page, module, event, map);
    }

    /**
     * smsInput is assigned only in onViewCreated, so this must not be called before the view
     * exists.
     */
    public void clearSmsInput() {
        smsInput.setText("");
    }
}
