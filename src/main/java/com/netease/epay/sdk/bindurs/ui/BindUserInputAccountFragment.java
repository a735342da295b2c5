/*
 * Lets the user type an account to bind. Next is enabled when the text passes either check, and a
 * tap sends the text to the presenter once the agreement box is checked. onCreateView builds the
 * presenter before initView, which needs it for the agreement links. The presenter reads the input
 * back through getAccountId (phone numbers formatted) and getMobileNo (raw), can clear it through
 * onChangeMobile, and reports the outcome through onBindResult, which is logged as a tracking
 * event. Back dismisses this fragment and shows the earlier fragments again.
 */
package com.netease.epay.sdk.bindurs.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.epay.bind.ValidationUtil;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.bindurs.R;

import java.util.HashMap;
import java.util.Map;

public class BindUserInputAccountFragment extends SdkFragment implements IFullScreenDialogFragment,
        BindAccountPresenter.BindAccountView {

    private BindUserInputPresenter presenter;
    private EditText accountInput;
    private Button nextButton;

    private void initView(View rootView) {
        FragmentTitleBar titleBar = rootView.findViewById(R.id.ftb);
        accountInput = rootView.findViewById(R.id.etAccount);
        titleBar.setBackListener(v -> {
            trackEvent(null, "back", "click", null);
            onDialogBackPressed();
        });

        accountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start 0 with before 0 means text was inserted at the front with nothing
                // replaced, for example the first character typed into an empty field, so the
                // input event is logged then.
                if (start == 0 && before == 0)
                    trackEvent(null, "accountInput", "input", null);
                String account = s.toString();
                // Re-evaluated on every change, so clearing the field through onChangeMobile also
                // updates the button; nextButton is assigned further down in initView.
                nextButton.setEnabled(ValidationUtil.isPhoneNumber(account) || ValidationUtil.isNotEmpty(account));
            }
        });


        nextButton = rootView.findViewById(R.id.btnDone);
        CheckBox agreementCheckBox = rootView.findViewById(R.id.cb_addcard_agree_pact);
        nextButton.setOnClickListener(v -> {
            trackEvent(null, "nextButton", "click", null);
            // Unlike the pay-account screen, the agreement check happens here in the fragment
            // rather than in the presenter.
            if (agreementCheckBox.isChecked()) {
                presenter.bindUrsAccount(accountInput.getText().toString());
            } else {
                ToastUtil.show(getActivity(), R.string.epaysdk_agreement_checked_tips);
            }

        });

        TextView agreeTextView = rootView.findViewById(R.id.tv_bind_agreement);
        agreeTextView.setText(SignAgreementInfo.toLinkableText(getActivity(), "阅读并同意",
                presenter.getRegisterAgreements()));
        agreeTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreeTextView.setHighlightColor(Color.TRANSPARENT);

        // Opens the keyboard right away, since typing the account is the only action on this
        // screen.
        forceShowKeyboard(accountInput);
    }


    public static BindUserInputAccountFragment newInstance() {
        return new BindUserInputAccountFragment();
    }

    @Override
    public boolean isActive() {
        return isResumed();
    }

    @Override
    public String getAccountId() {
        String rawAccount = accountInput.getText().toString();
        // Phone numbers go through LogicUtil.formatPhoneNumber; any other input is returned
        // exactly as typed.
        if (ValidationUtil.isPhoneNumber(rawAccount)) {
            return LogicUtil.formatPhoneNumber(rawAccount);
        } else {
            return rawAccount;
        }
    }

    @Override
    public void onChangeMobile() {
        accountInput.setText("");
    }

    @Override
    public String getMobileNo() {
        // Returns the raw text without the phone formatting that getAccountId applies.
        return accountInput.getText().toString();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackEvent(null, null, "enter", null);
    }

    @Override
    protected boolean onDialogBackPressed() {
        // The state-loss variant lets the dismissal go ahead even if the activity has already
        // saved its state.
        dismissAllowingStateLoss();
        // 关闭自己后，选卡支付界面重新show出来
        LogicUtil.reshowAllFragment(getActivity());
        return true;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = new BindUserInputPresenter(this);
        View rootView = inflater.inflate(R.layout.epaysdk_sac_frag_buia, container, false);
        initView(rootView);
        return new MockDialogFragmentLayout(getActivity(), rootView, true);
    }

    public void trackEvent(String currentPage, String eventId, String type, Map<String, String> eventArgs) {
        // Events on this screen are tagged "login", unlike the "authEpay" tag on the pay-account
        // screen.
        EpayDaTrackUtil.trackEvent("login", "login", currentPage, eventId, type, eventArgs);
    }

    @Override
    public void onBindResult(String auth, boolean result, NewBaseResponse info) {
        Map<String, String> args = new HashMap<>();
        args.put("frid", auth);
        if (result) {
            args.put("result", "SUCCESS");
        } else {
            args.put("result", "FAILED");
            args.put("errorSource", "after");
            args.put("errorCode", info.retcode);
            args.put("errorMsg", info.retdesc);
        }
        trackEvent(null, "nextButton", "callResult", args);
    }

}
