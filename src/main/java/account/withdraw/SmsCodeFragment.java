/*
 * Full-screen SMS code step. onCreateView picks an SmsPresenter when CoreData.biz.type() is 2 and
 * an SmsWithdrawPresenter otherwise, then starts its countdown straight away. The presenter calls
 * back through SmsView to show the send result as the input hint and to change the send button and
 * error view. Taps on the send button go to the presenter's sendSms, and submitPay hands the typed
 * code to onCodeSubmit once the send button has been used.
 */
package account.withdraw;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.wallet.R;

public class SmsCodeFragment extends PayFragment implements SendSmsButton.ISendSmsListener,
        SmsView, IFullScreenDialogFragment {

    private EditText smsEdit;
    private SendSmsButton sendSmsButton;
    private SmsErrorTextView errorView;

    /**
     * Set in onCreateView; the null branches below report distinct codes for submit and for send.
     */
    private SmsCodeListener submitListener;

    public interface SmsCodeListener {
        void sendSms();

        void startSmsCountdown();

        void onCodeSubmit(String pwd);
    }

    public static SmsCodeFragment newInstance() {
        return new SmsCodeFragment();
    }

    @Override
    public void showSmsHint(boolean sendSuccess, CharSequence sendInfo) {
        LogUtil.v("#initSendSmsView：sendSuccess=%s, sendInfo=%s", sendSuccess, sendInfo);
        // The send result replaces the input hint; after a failed send, resetColdTime is called on
        // the send button.
        smsEdit.setHint(sendInfo);
        LogicUtil.showSoftInput(smsEdit);
        if (!sendSuccess)
            sendSmsButton.resetColdTime();
    }

    @Override
    protected void submitPay() {
        String sms = smsEdit.getText().toString();
        // Until sendSmsButton.isClick is set, submit only shows a toast and leaves the done button
        // enabled.
        if (!sendSmsButton.isClick) {
            ToastUtil.show(getActivity(), "请先获取验证码，再支付！");
            return;
        }

        // Done is disabled before the code is handed off, so a second tap cannot send it again.
        getView().findViewById(R.id.btn_done).setEnabled(false);
        if (submitListener != null) {
            submitListener.onCodeSubmit(sms);
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP0018_P");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The keyboard is shown again after rotation only when orientation is not locked.
        if (!UiUtil.shouldLockScreenOrientation(getActivity()))
            LogicUtil.showSoftInput(smsEdit, true);
    }

    @Override
    public void sendSms() {
        // Send requests from the button are forwarded to the presenter, which performs the actual
        // send.
        if (submitListener != null) {
            submitListener.sendSms();
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP0017_P");
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_dw_sms,
                null);
        bindViews(rootView);
        smsEdit = rootView.findViewById(R.id.et_input_sms);
        smsEdit.setHint("请先获取验证码");
        sendSmsButton = rootView.findViewById(R.id.btn_send_sms);
        sendSmsButton.setListener(this);
        new EditBindButtonUtil(doneButton).addEditText(smsEdit);
        // Keyboard and focus go to the code field as soon as the view is built.
        LogicUtil.showSoftInput(smsEdit, true);
        smsEdit.requestFocus();
        errorView = rootView.findViewById(R.id.tv_receiving_sms_error);

        if (CoreData.biz.type() == 2) {
            submitListener = new SmsPresenter(this);
        } else {
            submitListener = new SmsWithdrawPresenter(this);
        }
        // Called once per view creation, right after the presenter is chosen, so the step opens
        // with the countdown running.
        submitListener.startSmsCountdown();
        return new MockDialogFragmentLayout(getActivity(), rootView);
    }

    @Override
    public void setSmsEnabled(boolean isBankSend) {
        errorView.setIsBankSend(isBankSend);
    }

    @Override
    public void resetSmsState() {
        // Passes true to the button's sendSms when the presenter resets the SMS state.
        sendSmsButton.sendSms(true);
    }

    @Override
    public void setPayEnabled(Boolean enabled) {
        super.setPayEnabled(enabled);
        // enabled is passed on to the send button's cool-down reset, and the typed code is cleared
        // so the next attempt starts empty.
        sendSmsButton.resetColdTime(enabled);
        smsEdit.setText("");
    }
}
