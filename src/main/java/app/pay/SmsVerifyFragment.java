/*
 * SMS-code payment page. The user requests a code through SendSmsButton and types it; pressing
 * done passes the code to the SmsVerifyPresenter created in onCreateView. The presenter's init()
 * runs only after the views are bound. showSmsHint, setBankSend and setDoneEnabled use those
 * views, so they need onCreateView to have run. Done is refused with a toast until the send button
 * has been clicked, and after one submission it stays disabled until setDoneEnabled is called.
 */
package app.pay;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.pay.R;

/**
 * 短信验证码界面
 */
public class SmsVerifyFragment extends BasePayFragment implements SendSmsButton.ISendSmsListener, IPayDialogFragment {

    private EditText smsInput;
    private SendSmsButton smsButton;
    private SmsErrorTextView errorText;
    private SmsCallback smsCallback;

    public static SmsVerifyFragment newInstance() {
        return new SmsVerifyFragment();
    }

    /**
     * With popupKeyboard the soft keyboard opens on the input; otherwise the send button's
     * cooldown is reset instead.
     */
    public void showSmsHint(boolean popupKeyboard, CharSequence charSequence) {
        smsInput.setHint(charSequence);
        if (popupKeyboard) {
            LogicUtil.showSoftInput(smsInput);
        } else {
            smsButton.resetColdTime();
        }
    }

    @Override
    protected void onPaymentDone() {
        String code = smsInput.getText().toString();
        // Submission is blocked until the send button's isClick flag is set; the typed code is
        // read first but is not used when the submission is blocked.
        if (!smsButton.isClick) {
            ToastUtil.show(getActivity(), "请先获取验证码，再支付！");
            return;
        }
        // The button is disabled before submit so a second tap cannot submit twice; it also stays
        // disabled on the null-callback path, since nothing here enables it again.
        getView().findViewById(R.id.btn_done).setEnabled(false);    //防止重复点击
        SmsCallback callback = smsCallback;
        if (callback != null) {
            callback.submit(code);
        } else {
            ExceptionUtil.uploadSentry("EP1945_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }


    @Override
    public void sendSms() {
        SmsCallback callback = smsCallback;
        if (callback != null) {
            callback.sendSms();
        } else {
            ExceptionUtil.uploadSentry("EP1944_P");
            ToastUtil.show(getActivity(), "出错了");
        }

    }

    private boolean isFirstInput = true; // 首次输入埋点

    TextWatcher inputWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 首次输入埋点
            if (isFirstInput && count > 0) {
                isFirstInput = false;
                trackCashierEvent(null, "verifyNameInput", "input", null);
            }
        }
    };

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_paysms, null);

        payType = 3;
        bindTitleBar(rootView);

        smsInput = rootView.findViewById(R.id.et_input_sms);
        smsInput.setHint("请先获取验证码");
        smsInput.addTextChangedListener(inputWatcher);
        smsButton = rootView.findViewById(R.id.btn_send_sms);
        smsButton.setListener(this);
        new EditBindButtonUtil(doneButton).addEditText(smsInput);
        errorText = rootView.findViewById(R.id.tv_receiving_sms_error);
        // The presenter is built and initialised only after every view and listener is bound.
        smsCallback = new SmsVerifyPresenter(this);
        smsCallback.init();
        forceShowKeyboard(smsInput);

        return new MockDialogFragmentLayout(getActivity(), rootView);
    }

    public void setBankSend(boolean isBankSend) {
        errorText.setIsBankSend(isBankSend);
    }

    @Override
    public void setDoneEnabled(Boolean show) {
        super.setDoneEnabled(show);
        // The same flag resets the send button's cooldown, and the typed code is cleared so a
        // retry starts empty.
        smsButton.resetColdTime(show);
        smsInput.setText("");
    }

    public interface SmsCallback {
        void init();

        void submit(String sms);

        void sendSms();
    }


}
