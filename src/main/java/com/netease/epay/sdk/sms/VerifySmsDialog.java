/*
 * Builds the code-entry page that confirms a phone number. newInstance packs phone, uuid, title,
 * tips, voice flag, quick-pay id and business type into the arguments. onCreate then picks an
 * SmsCodeActions strategy from the voice flag and quick-pay id, and onViewCreated wires the input,
 * countdown button, done button and "not received" text. Sending and submitting are handed to that
 * strategy, which reports back through showCodeHint. The strategy must exist before the view is
 * built, because the title bar and the hint texts read its code label.
 */
package com.netease.epay.sdk.sms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import verifypwd.BaseSecurityFragment;
import verifypwd.QuickPayVvcPresenter;
import verifypwd.VerifySmsFragment;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.base.view.TitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：
 * VerifySmsDialog是一个带输入框+倒计时的验证码输入页，支持短信验证码与语音验证码，支持自定义标题/tips
 */
public class VerifySmsDialog extends BaseSecurityFragment implements SendSmsButton.ISendSmsListener, View.OnClickListener {
    private EditText codeInput;
    private SendSmsButton smsButton;
    private TextView tipsText;

    private String mobile;

    private TextView hintText;
    protected SmsErrorTextView errorTextView;
    private boolean isVoice;
    private String quickPayId;
    /**
     * Set once in onCreate; onClick and sendSms check it for null and report EP0605_P or EP0606_P
     * with a toast instead of failing.
     */
    protected SmsCodeActions codeActions;

    /**
     * The page is dismissed first; a user abort then goes to the verifySms controller when one is
     * registered, otherwise the whole business fails with FC0000.
     */
    protected View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            trackCodeEvent(null, "back", "click", null);
            dismissAllowingStateLoss();
            VerifySmsController verifySmsController = ControllerRouter.getController("verifySms");
            if (verifySmsController != null) {
                verifySmsController.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
            } else {
                ExitUtil.failCallback("FC0000", "用户手动退出该业务");
            }
        }
    };

    /**
     * fullPage picks FullPageVerifySmsDialog, otherwise VerifySmsFragment; every value is stored
     * under the fixed key that onCreate, onViewCreated and SmsCodeSender read back.
     */
    public static VerifySmsDialog newInstance(boolean fullPage, String mobile, String uuid, String title, String tip, boolean isVoice, String quickPayId, String businessType) {
        VerifySmsDialog fragment = fullPage ? new FullPageVerifySmsDialog() : new VerifySmsFragment();
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putString("uuid", uuid);
        args.putString("title", title);
        args.putString("tips", tip);
        args.putBoolean("isVoice", isVoice);
        args.putString("quickPayId", quickPayId);
        args.putString("businessType", businessType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Subclasses can swap the layout and title bar id; initTitleBar skips setup when no view has
     * that id.
     */
    protected int getLayoutId() {
        return R.layout.epaysdk_frag_verify_sms;
    }

    protected int getTitleBarId() {
        return R.id.ftb;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            String codeString = codeInput.getText().toString();
            // Submission is gated on the send button's isClick flag rather than on the typed text;
            // when it is false, only the warning toast is shown and no event is tracked.
            if (!smsButton.isClick) {
                ToastUtil.show(getActivity(), R.string.epaysdk_verify_code_empty_warning);
                return;
            }

            trackCodeEvent(null, "finishButton", "click", null);
            if (codeActions != null) {
                codeActions.submitCode(codeString);
            } else {
                ToastUtil.show(getActivity(), "出错了");
                ExceptionUtil.uploadSentry("EP0605_P");
            }
        } else if (v == errorTextView) {
            trackCodeEvent(null, "notReceived", "click", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mobile = getArguments().getString("mobile");
            isVoice = getArguments().getBoolean("isVoice");
            quickPayId = getArguments().getString("quickPayId");
        }

        // Choice table: voice without quickPayId gives VoiceCodeSender, voice with it gives
        // QuickPayVvcPresenter, SMS without it gives SmsCodeSender, SMS with it gives
        // QuickPayRiskSmsPresenter; an empty quickPayId counts as absent.
        if (isVoice) {
            codeActions = TextUtils.isEmpty(quickPayId) ? new VoiceCodeSender(this) : new QuickPayVvcPresenter(this);
        } else {
            codeActions = TextUtils.isEmpty(quickPayId) ? new SmsCodeSender(this) : new QuickPayRiskSmsPresenter(this);
        }

        trackCodeEvent(null, null, "enter", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initTitleBar runs here, before onViewCreated, and already uses codeActions, so onCreate
        // must have run.
        View root = inflater.inflate(getLayoutId(), null);
        initTitleBar(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.codeInput = view.findViewById(R.id.et_input_sms);
        this.smsButton = view.findViewById(R.id.btn_send_sms);
        this.tipsText = view.findViewById(R.id.tv);
        this.hintText = view.findViewById(R.id.tv_hint);
        Button doneButton = view.findViewById(R.id.btn_done);

        codeInput.setHint("请先获取验证码");
        hintText.setText(getString(R.string.epaysdk_xx_will_send2_xx, codeActions.getCodeLabel(), mobile));
        tipsText.setText(getString(R.string.epaysdk_input_xx_2verify_id, codeActions.getCodeLabel()));
        doneButton.setText(R.string.epaysdk_ok);

        smsButton.setListener(this);

        hintText.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(this);
        EditBindButtonUtil bindButtonUtil = new EditBindButtonUtil(doneButton);
        bindButtonUtil.addEditText(codeInput);

        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start 0 and before 0 mean text was inserted at the very beginning with nothing
                // replaced, for example the first digit typed into an empty box, so the event
                // fires then rather than on every keystroke.
                if (start == 0 && before == 0) {
                    trackCodeEvent(null, "codeInput", "input", null);
                }
            }
        });

        // A non-empty tips argument overrides the default tip built from the code label above.
        String tips = getArguments().getString("tips");
        if (!TextUtils.isEmpty(tips)) {
            tipsText.setText(tips);
        }

        errorTextView = view.findViewById(R.id.tv_receiving_sms_error);
        // 语音验证码不显示收不到短信的提示
        if (isVoice) {
            hintText.setText(getString(R.string.epaysdk_ne_freephone_call_xx, mobile));
            errorTextView.setVisibility(View.GONE);
        } else {
            // Only the SMS path sends on open; a subclass can return false from shouldAutoSendSms
            // to wait for the user to tap the button.
            if (shouldAutoSendSms()) {
                smsButton.sendSms(true);
            }
            // The no-SMS help type is 1 for a plain SMS and 2 when a quickPayId is present, the
            // same split used to pick the strategy in onCreate.
            int smsType = TextUtils.isEmpty(quickPayId) ? 1 : 2;
            errorTextView.setNoSmsType(smsType);
            errorTextView.setPhoneNum(mobile);
        }
        // Clicks on the error text come back to onClick, which recognises them by comparing the
        // view with errorTextView.
        errorTextView.setOuterOnClickListener(this);
    }

    @Override
    public void sendSms() {
        trackCodeEvent(null, "getCodeButton", "click", null);
        if (codeActions != null) {
            codeActions.sendSms();
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP0606_P");
        }
    }

    protected TitleBar initTitleBar(View view) {
        TitleBar titleBar = view.findViewById(getTitleBarId());
        if (titleBar != null) {
            titleBar.setTitle(getString(R.string.epaysdk_input_xx, codeActions.getCodeLabel()));
            titleBar.setCloseListener(backClickListener);
        }
        return titleBar;
    }

    /**
     * Called by the strategy after a send attempt: hint becomes the input's placeholder and tips
     * the hint line; showInput raises the keyboard, and a false keepWaiting resets the send
     * button's cold time.
     */
    public void showCodeHint(String hint, CharSequence tips, boolean showInput, boolean keepWaiting) {
        codeInput.setHint(hint);
        hintText.setText(tips);
        if (showInput) {
            forceShowKeyboard(codeInput);
        }
        if (!keepWaiting && smsButton != null) {
            // 重置倒计时
            smsButton.resetColdTime();
        }
    }

    @Override
    public void onFailure(NewBaseResponse response) {
        // Clears the typed code after a failed response, so the user types it again.
        codeInput.setText("");
    }

    /**
     * Only FullPageVerifySmsDialog sends events; a null extras map is replaced, and a map passed
     * in by the caller gets isRealName added to it in place.
     */
    public void trackCodeEvent(String moduleId, String btnId, String eventId, Map<String, String> extras) {
        if (this instanceof FullPageVerifySmsDialog) {
            if (extras == null) {
                extras = new HashMap<>();
            }
            extras.put("isRealName", String.valueOf(BaseData.isRealName()));
            EpayDaTrackUtil.trackEvent("payPasswordFind", "codeVerify", moduleId, btnId, eventId, extras);
        }
    }

    protected boolean shouldAutoSendSms() {
        return true;
    }

    /**
     * Strategy contract the page relies on for the code label, sending, submitting and the title;
     * the four implementations are chosen in onCreate.
     */
    interface SmsCodeActions {
        String getCodeLabel();

        void sendSms();

        void submitCode(String codeString);

        String getTitle();
    }

}
