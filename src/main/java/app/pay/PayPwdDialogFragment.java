/*
 * Collects the payment password in a dialog-style fragment and hands it on as an MD5 digest.
 * onCreateView inflates the layout, sets payType to 2, ties the input to a watcher and to the done
 * button, and creates a PayPwdSubmitter as the callback. When done is pressed, onPaymentDone
 * hashes the text, disables the button and calls that callback. setDoneEnabled also clears the
 * field. Tapping the tips view routes to a password reset and reloads the paying screen after a
 * success. onPaymentDone and setDoneEnabled use passwordInput unchecked, so both need onCreateView
 * to have run first.
 */
package app.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.CleanUpEditText;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayingActivity;

public class PayPwdDialogFragment extends BasePayFragment implements IPayDialogFragment {
    private PayPwdCallback pwdCallback;
    private CleanUpEditText passwordInput;
    private TextView tipsView;

    TextWatcher inputWatcher = new SimpleTextWatcher() {
        // Each watcher has its own flag, so the tracking event fires once, on the first change
        // that inserts characters (count > 0).
        private boolean firstChange = true;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (firstChange && count > 0) {
                trackCashierEvent(null, "verifyNameInput", "input", null);
                firstChange = false;
            }

            // 输入时只需要显示右侧点击清除按钮
            if (passwordInput != null) {
                // Shows the right-hand clear icon only while the field has text; resource 0
                // removes the drawable.
                passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        TextUtils.isEmpty(s) ? 0 : R.drawable.epaysdk_icon_cleanup, 0);
            }
        }
    };

    public static PayPwdDialogFragment newInstance() {
        return new PayPwdDialogFragment();
    }

    @Override
    protected void onPaymentDone() {
        String pwd = passwordInput.getText().toString();
        // The button is disabled before the callback runs, so another tap cannot submit the same
        // entry again meanwhile.
        getView().findViewById(R.id.btn_done).setEnabled(false);

        String md5 = DigestUtil.getMD5(pwd);

        // pwdCallback stays null until onCreateView runs; in that case an error code is reported
        // and a toast is shown instead of submitting.
        if (pwdCallback != null) {
            pwdCallback.onPasswordEntered(md5);
        } else {
            ExceptionUtil.uploadSentry("EP1941_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    public void onClick(View v) {
        // The base class still handles its own clicks; only the tips view is handled here.
        super.onClick(v);

        if (v.getId() == R.id.tvTips) {
            // 仅仅重设支付密码
            ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), new ControllerCallback() {

                @Override
                public void dealResult(ControllerResult result) {
                    // Only a successful reset reloads the paying screen; any other result leaves
                    // the dialog as it is.
                    if (result.isSuccess) {
                        // 密码重置成功后通知支付页面
                        PayingActivity.reload(getActivity());
                    }
                }
            });
        }
    }

    @Override
    public void setDoneEnabled(Boolean success) {
        super.setDoneEnabled(success);

        // 清除支付密码框内容
        passwordInput.setText("");
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the MockDialogFragmentLayout returned at the end wraps this
        // root.
        View root = inflater.inflate(R.layout.epaysdk_frag_paypwd, null);
        payType = 2;
        bindTitleBar(root);

        passwordInput = root.findViewById(R.id.et_paypwd_input_pwd);
        passwordInput.addTextChangedListener(inputWatcher);
        // Links the enabled state of the inherited doneButton to whether the password field has
        // content.
        new EditBindButtonUtil(doneButton).addEditText(passwordInput);
        tipsView = root.findViewById(R.id.tvTips);
        tipsView.setOnClickListener(this);

        pwdCallback = new PayPwdSubmitter(this);

        // The keyboard is forced up so the user can type at once.
        forceShowKeyboard(passwordInput);

        return new MockDialogFragmentLayout(getActivity(), root);
    }

    public interface PayPwdCallback {
        void onPasswordEntered(String pwd);
    }
}
