/*
 * Builds the SMS challenge page in code: a hint, a numeric code field, a SendSmsButton and a
 * confirm button. onCreateView creates SmsChallengePresenter, and onViewCreated then asks it for
 * the first code, so the presenter exists before that call. The button's resend and the confirm
 * click also go to the presenter. The presenter reports back through showSendResult. A URS login
 * can answer the challenge through submitUrsToken, which uses the base class's challengeInfo
 * submit.
 */
package app.risk;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SendSmsButton;

import org.json.JSONObject;

/**
 * The SMS challenge: a code to the account's phone (or, in URS mode, the URS account's) and its
 * entry; the presenter sends and checks it.
 */
public class SmsVerifyFragment extends RiskBaseFragment implements SendSmsButton.ISendSmsListener, IFullScreenDialogFragment {
    /**
     * Set in onCreateView and null before it.
     */
    private SmsVerifyView presenter;
    private TextView hint;
    private EditText codeInput;
    private SendSmsButton sendButton;

    public interface SmsVerifyView {
        void sendSms();

        void submitSmsCode(String code);
    }

    /**
     * The mobile, risk type and URS flag are kept in the arguments, so they survive recreation of
     * the fragment.
     */
    public static SmsVerifyFragment newInstance(String mobile, String riskType, boolean urs) {
        SmsVerifyFragment fragment = new SmsVerifyFragment();
        Bundle args = new Bundle();
        args.putString("epaysdk_sms_mobile", mobile);
        args.putString("epaysdk_sms_riskType", riskType);
        args.putBoolean("urs", urs);
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isUrsMode() {
        // Returns false when no arguments were set.
        return getArguments() != null && getArguments().getBoolean("urs");
    }

    public String getUrsAccount() {
        // Returns null when no risk controller is registered.
        return controller() == null ? null : controller().getUrsAccount();
    }

    public String getUrsMobile() {
        // Returns the mobile given to newInstance, or null when there are no arguments.
        return getArguments() == null ? null : getArguments().getString("epaysdk_sms_mobile");
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        FragmentTitleBar titleBar = new FragmentTitleBar(inflater.getContext());
        // Closing this title bar gives the challenge up.
        initTitleBar(titleBar);
        root.addView(titleBar);
        hint = new TextView(inflater.getContext());
        hint.setText("短信验证码");
        root.addView(hint);
        LinearLayout row = new LinearLayout(inflater.getContext());
        codeInput = new EditText(inflater.getContext());
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Zero width with weight 1 lets the field take the row's width left over after the send
        // button.
        row.addView(codeInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        sendButton = new SendSmsButton(inflater.getContext());
        sendButton.setListener(this);
        row.addView(sendButton);
        root.addView(row);
        Button done = new Button(inflater.getContext());
        done.setText("确定");
        // The text is sent as typed; checking it is left to the presenter.
        done.setOnClickListener(v -> presenter.submitSmsCode(codeInput.getText().toString()));
        root.addView(done);
        // Created after the views, since the presenter reports back into hint and sendButton.
        presenter = new SmsChallengePresenter(this);
        return new MockDialogFragmentLayout(getActivity(), root);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first code is requested as soon as the view exists, with no tap needed.
        presenter.sendSms();
    }

    @Override
    public void sendSms() {
        presenter.sendSms();
    }

    /** Where the code went (or that it could not be sent); a sent code starts the resend countdown. */
    public void showSendResult(String text, boolean sent, boolean countdown) {
        hint.setText(text);
        // Only a sent code with countdown starts the button's cooldown; any other outcome resets
        // the button's cold time.
        if (sent && countdown) {
            sendButton.sendSms(false);
        } else {
            sendButton.resetColdTime();
        }
    }

    /** The URS account proved itself: its login is the answer to the challenge. */
    public void submitUrsToken(JSONObject ursToken) {
        submitChallengeInfo(ursToken);
    }

    @Override
    public void clearInput(java.util.ArrayList<String> whatToClear) {
        // Only the code field exists, so whatToClear is ignored and the field is always emptied.
        codeInput.setText("");
    }
}
