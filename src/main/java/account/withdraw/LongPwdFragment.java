/*
 * Full-screen step for entering the long payment password. onCreateView inflates the layout,
 * registers the input with the done button and creates a QuickPayPwdWithdrawPresenter as the
 * submit listener. On submit the typed text is reduced to its MD5 digest and passed to that
 * listener, with the done button disabled first. setPayEnabled clears the input, and tapping the
 * tips view opens password reset.
 */
package account.withdraw;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.CleanUpEditText;
import com.netease.epay.sdk.wallet.R;

public class LongPwdFragment extends PayFragment implements ParamsHandler, IFullScreenDialogFragment {

    private CleanUpEditText pwdEdit;
    private TextView tipsView;
    /**
     * Assigned only in onCreateView, so a submit before the view exists falls into the error
     * branch.
     */
    private PwdSubmitListener submitListener;

    public interface PwdSubmitListener {
        void onSubmit(String pwd);
    }

    public static LongPwdFragment newInstance() {
        return new LongPwdFragment();
    }

    @Override
    protected void submitPay() {
        String pwd = pwdEdit.getText().toString();
        // Disabling done before handing off keeps a second tap from sending the same password
        // again.
        getView().findViewById(R.id.btn_done).setEnabled(false);
        // Only the digest is passed on; the plain text stays in the input field.
        String md5 = DigestUtil.getMD5(pwd);
        if (submitListener != null) {
            submitListener.onSubmit(md5);
        } else {
            ToastUtil.show(getActivity(), "出错了");
            // With no listener the user sees a generic error toast and the fixed code is reported
            // through uploadSentry.
            ExceptionUtil.uploadSentry("EP0016_P");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvTips) {
            openResetPwd();
        }
    }

    @Override
    public void setPayEnabled(Boolean enabled) {
        super.setPayEnabled(enabled);
        // The typed password is cleared whatever the value of enabled, so a retry always starts
        // from empty input.
        pwdEdit.setText("");
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_dw_long_pwd,
                null);
        bindViews(rootView);
        pwdEdit = rootView.findViewById(R.id.et_paypwd_input_pwd);
        new EditBindButtonUtil(doneButton).addEditText(pwdEdit);
        tipsView = rootView.findViewById(R.id.tvTips);
        tipsView.setOnClickListener(this);

        pwdEdit.addTextChangedListener(cleanUpWatcher);

        // Each view creation builds a new presenter bound to this fragment.
        submitListener = new QuickPayPwdWithdrawPresenter(this);
        forceShowKeyboard(pwdEdit);
        return new MockDialogFragmentLayout(getActivity(), rootView);
    }

    /**
     * Shows the clean-up icon at the right end only while the text is non-empty; the null check
     * covers calls before pwdEdit is assigned.
     */
    TextWatcher cleanUpWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (pwdEdit != null) {
                pwdEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.isEmpty(s) ? 0 : R.drawable.epaysdk_icon_cleanup, 0);
            }
        }
    };
}
