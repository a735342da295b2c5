/*
 * Full-screen step for entering the short grid password. When the grid reports a complete entry,
 * the password is passed unchanged to the submit listener: a PasswordPresenter when
 * CoreData.biz.type() is 2, otherwise a ShortPwdWithdrawPresenter. The keyboard opens on its own
 * only in portrait, and orientation changes are passed to the grid unless orientation is locked.
 */
package account.withdraw;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.wallet.R;

public class ShortPwdFragment extends PayFragment implements IFullScreenDialogFragment, PwdView {

    private GridPasswordView gridPwdView;

    /**
     * Chosen in onCreateView, so it stays null until the view is created.
     */
    private PwdSubmitListener submitListener;

    public interface PwdSubmitListener {
        void onSubmit(String pwd);
    }

    public static ShortPwdFragment newInstance() {
        return new ShortPwdFragment();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The forget-password link opens password reset.
        if (v.getId() == R.id.tvForgetPwd)
            openResetPwd();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The null check covers a configuration change that arrives before onCreateView has set
        // the grid.
        if (!UiUtil.shouldLockScreenOrientation(getActivity()) && gridPwdView != null) {
            gridPwdView.screenOrientationChange();
        }
    }

    @Override
    public void setPayEnabled(Boolean enabled) {
        // Only clears the entered digits, whatever the value of enabled; the parent's
        // setPayEnabled is not called here.
        gridPwdView.clearPassword();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_dw_shorty,
                null);
        bindViews(rootView);
        gridPwdView = rootView.findViewById(R.id.et_payshorty_pwd);
        gridPwdView.setOnPasswordChangedListener(pwdChangedListener);
        // In landscape the keyboard is not opened on its own.
        if (!UiUtil.isLandScape(getResources())) {
            gridPwdView.showKeyBoard();
        }
        rootView.findViewById(R.id.tvForgetPwd).setOnClickListener(this);
        // Type 2 selects PasswordPresenter and every other type selects the withdraw presenter;
        // SmsCodeFragment follows the same rule.
        if (CoreData.biz.type() == 2) {
            submitListener = new PasswordPresenter(this);
        } else {
            submitListener = new ShortPwdWithdrawPresenter(this);
        }

        return new MockDialogFragmentLayout(getActivity(), rootView);
    }

    EpaySdkPasswordChangedListener pwdChangedListener = new EpaySdkPasswordChangedListener() {

        @Override
        public void onPwdChanged(boolean complete, String password) {
            // Partial entries are ignored, and the completed password goes to the listener as
            // typed, with no digest applied here.
            if (complete) {
                if (submitListener != null) {
                    submitListener.onSubmit(password);
                } else {
                    ToastUtil.show(getActivity(), "出错了");
                    ExceptionUtil.uploadSentry("EP0016_P");
                }
            }
        }
    };
}
