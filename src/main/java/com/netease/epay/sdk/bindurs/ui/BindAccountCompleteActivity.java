/*
 * Runs the screen that finishes binding an account by SMS. The user enters a phone number, or uses
 * a masked one passed in the intent, then enters an SMS code and accepts the agreements; the send
 * and confirm taps go to SmsBindAccountPresenter. The presenter is created first, then views are
 * built, then listeners are attached. The shared mobileInfo decides three things: the encrypted
 * number is sent instead of typed digits, the phone field is locked, and phone validation is
 * skipped. Every text change, checkbox toggle and send tap runs refreshButtons, and user actions
 * are tracked under the "regist" category.
 */
package com.netease.epay.sdk.bindurs.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.epay.bind.ValidationUtil;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.LoadingHandler;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.LongCommonButton;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SimpleEditText;
import com.netease.epay.sdk.bindurs.R;
import com.netease.epay.sdk.bindurs.model.MobileAccountInfo;
import com.netease.epaysdk.sac.urs.UrsErrorHelper;

import java.util.HashMap;
import java.util.Map;

public class BindAccountCompleteActivity extends SdkActivity implements SmsBindAccountPresenter.SmsBindAccountView {
    /**
     * Must exist before initViews runs, because initViews asks it for the agreement list.
     */
    private SmsBindAccountPresenter presenter;

    private CheckBox agreeBox;
    private TextView agreementText;
    private SimpleEditText phoneInput;
    private SimpleEditText smsInput;
    private SendSmsButton sendSmsButton;
    private LongCommonButton doneButton;

    /**
     * Prefilled account from the "mobileInfo" intent extra; null means the user types the number,
     * and onChangeMobile resets it to null.
     */
    private MobileAccountInfo mobileInfo;

    private String getInputPhone() {
        // Strips spaces so formatted input such as "1 2 3" becomes "123" before it is validated or
        // sent.
        return phoneInput.getText().toString().replace(" ", "");
    }

    private String resolveMobile() {
        // The masked text shown in the locked field is never sent; a prefilled account sends its
        // encrypted value instead.
        return mobileInfo != null ? mobileInfo.mobileEncrypt : getInputPhone();
    }

    private void initViews() {
        setContentView(R.layout.epaysdk_sac_activity_complete_account);

        ActivityTitleBar titleBar = findViewById(com.netease.epay.sdk.base.R.id.atb);
        titleBar.setBackListener(v -> back(v));

        phoneInput = findViewById(R.id.etInputPhone);
        phoneInput.setTextBold();
        // A prefilled number is displayed masked and made uneditable until onChangeMobile unlocks
        // the field.
        if (mobileInfo != null) {
            phoneInput.setText(mobileInfo.mobileMask);
            phoneInput.setEnabled(false);
        }

        smsInput = findViewById(R.id.etInputSms);
        smsInput.setTextBold();
        sendSmsButton = findViewById(R.id.btnSendSms);
        // A prefilled number needs no validation, so sending is allowed at once; otherwise the
        // button waits for refreshButtons.
        if (mobileInfo != null) {
            sendSmsButton.setEnabled(true);
        }

        agreeBox = findViewById(R.id.cb_addcard_agree_pact);
        agreementText = findViewById(R.id.tv_bind_agreement);
        // LinkMovementMethod makes the agreement link spans tappable, and the transparent
        // highlight keeps a tap from tinting the text.
        agreementText.setText(SignAgreementInfo.toLinkableText(getActivity(), "阅读并同意", presenter.getRegisterAgreements()));
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(Color.TRANSPARENT);

        doneButton = findViewById(R.id.btn_done);
    }

    private void bindListeners() {
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when text is inserted at the very start without replacing anything,
                // as with the first keystroke into an empty field.
                if (start == 0 && before == 0) {
                    trackEvent(null, "mobileInput", "input", null);
                }
                refreshButtons();
            }
        });

        smsInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (start == 0 && before == 0) {
                    trackEvent(null, "codeInput", "input", null);
                }
                refreshButtons();
            }
        });

        // Buttons are refreshed after the request so the send button's state is recomputed against
        // its countdown.
        sendSmsButton.setListener(() -> {
            trackEvent(null, "getCodeButton", "click", null);
            presenter.sendSmsCode(resolveMobile());
            refreshButtons();
        });

        agreeBox.setOnCheckedChangeListener((btn, checked) -> refreshButtons());

        doneButton.setOnClickListener(v -> {
            trackEvent(null, "confirmButton", "click", null);
            // The code is sent as typed; the button is enabled only when it has six characters.
            presenter.loginBySms(resolveMobile(), smsInput.getText().toString());
        });
    }

    private void refreshButtons() {
        String phone = getInputPhone();
        // A prefilled account counts as valid without checking the typed text.
        boolean phoneOk = mobileInfo != null || ValidationUtil.isPhoneNumber(phone);

        // Keeps the send button disabled while its countdown is ticking, blocking repeat requests.
        sendSmsButton.setEnabled(!sendSmsButton.isTicking() && phoneOk);
        // Needs consent, a valid phone and a six-character code; with "12345" in the code field
        // the button stays disabled.
        doneButton.setEnabled(agreeBox.isChecked() && phoneOk && isValidSmsCode(smsInput.getText().toString()));
    }

    @Override
    public void back(View v) {
        trackEvent(null, "back", "click", null);
        super.back(v);
        // Runs after the back navigation, telling the presenter the user quit with event code
        // FC0000.
        presenter.dealEvent("FC0000", "用户手动退出该业务");
    }

    @Override
    public void showLoading() {
        LoadingHandler.getInstance().showLoading(getActivity());
    }

    @Override
    public String getAccountId() {
        // A prefilled account yields its mask, a valid typed number is formatted by LogicUtil, and
        // any other input is returned as stripped digits.
        if (mobileInfo != null) {
            return mobileInfo.mobileMask;
        } else {
            final String phone = getInputPhone();
            if (ValidationUtil.isPhoneNumber(phone))
                return LogicUtil.formatPhoneNumber(phone);
            else
                return phone;
        }
    }

    @Override
    public void onChangeMobile() {
        // Cleared before the fields so the text watchers fired by setText validate typed input
        // rather than the old prefilled account.
        mobileInfo = null;
        phoneInput.setText("");
        phoneInput.setEnabled(true);
        smsInput.setText("");
    }

    @Override
    public String getMobileNo() {
        return mobileInfo != null ? mobileInfo.mobileEncrypt : getInputPhone();
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        trackEvent(null, null, "enter", null);
        presenter = new SmsBindAccountPresenter(this);

        if (getIntent() != null) {
            // With no extra the field stays null and the screen runs in manual-entry mode.
            mobileInfo = getIntent().getParcelableExtra("mobileInfo");
        }

        // Views must exist before bindListeners attaches listeners to them.
        initViews();
        bindListeners();
    }

    /**
     * mobileInfo may be null, which opens the screen for manual number entry.
     */
    public static void start(FragmentActivity activity, MobileAccountInfo mobileInfo) {
        Intent intent = new Intent();
        intent.putExtra("mobileInfo", mobileInfo);
        intent.setClass(activity, BindAccountCompleteActivity.class);
        activity.startActivity(intent);
    }

    static boolean isValidSmsCode(String code) {
        // Accepts any six-character string such as "123456"; null or "12345" fails.
        return code != null && code.length() == 6;
    }

    public void trackEvent(String frid, String element, String action, Map<String, String> extraMap) {
        // Every event from this screen uses the fixed "regist" category and page.
        EpayDaTrackUtil.trackEvent("regist", "regist", frid, element, action, extraMap);
    }

    @Override
    public void hideLoading() {
        LoadingHandler.getInstance().dismissLoading(getActivity());
    }

    @Override
    public void onLoginError(String code, Object result) {
        UrsErrorHelper.handle(getActivity(), String.valueOf(code), result);
    }

    @Override
    public void onBindResult(String nonce, boolean result, NewBaseResponse response) {
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("frid", nonce);
        // The response is read only on failure, where its retcode and retdesc become the tracked
        // error details.
        if (result) {
            extraMap.put("result", "SUCCESS");
        } else {
            extraMap.put("result", "FAILED");
            extraMap.put("errorSource", "after");
            extraMap.put("errorCode", response.retcode);
            extraMap.put("errorMsg", response.retdesc);
        }
        trackEvent(null, "confirmButton", "callResult", extraMap);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }
}
