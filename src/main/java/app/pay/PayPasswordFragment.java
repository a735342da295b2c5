/*
 * Password entry page of the payment flow. It shows a grid password field, tracks the first
 * non-empty input, and records a timestamp for each keystroke and deletion. When the grid reports
 * a complete password, it hands the password to a PayPasswordCallback created in onCreateView.
 * Before submitting it tracks which preferential, if any, is selected. The forgot-password link
 * routes to the reset-password flow and restarts PayingActivity only on success.
 */
package app.pay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码页面
 */

public class PayPasswordFragment extends BasePayFragment implements IPayDialogFragment {

    /**
     * Assigned in onCreateView. onConfigurationChanged checks it for null but setDoneEnabled does
     * not, so setDoneEnabled needs the view to exist.
     */
    private GridPasswordView passwordView;

    private PasswordCallback pwdCallback;

    public static PayPasswordFragment newInstance() {
        return new PayPasswordFragment();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvForgetPwd) {
            trackPayInfoEvent("findPasswordButtonClicked", null);
            // A reset result that is not a success leaves this page as it is.
            ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result.isSuccess) {
                        PayingActivity.start(getActivity());
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes reach the grid only when the activity does not lock screen
        // orientation.
        if (!UiUtil.shouldLockScreenOrientation(getActivity())) {
            if (passwordView != null) {
                passwordView.screenOrientationChange();
            }
        }
    }

    EpaySdkPasswordChangedListener passwordListener = new EpaySdkPasswordChangedListener() {

        // Kept per listener, and the listener is a field, so the "verifyNameInput" event fires at
        // most once per fragment instance.
        private boolean isFirstInput = true; // 首次输入埋点

        @Override
        public void onPwdChanged(boolean complete, String content) {
            // 首次输入埋点
            if (isFirstInput && !TextUtils.isEmpty(content)) {
                isFirstInput = false;
                trackCashierEvent(null, "verifyNameInput", "input", null);
            }
            // The grid reports complete=true when input is finished; the full content is then submitted.
            if (complete) {
                if (pwdCallback != null) {
                    // The first id that is set wins, in the order red paper, voucher, promotion.
                    // With none set, preferentialType stays null and is stored in the HashMap as a
                    // null value.
                    String preferentialType = null;
                    if (PayConstants.getSelectedRedPaperId() != null) {
                        preferentialType = "hongbao";
                    } else if (PayConstants.getSelectedVoucherId() != null) {
                        preferentialType = "voucher";
                    } else if (PayConstants.getSelectedPromotionId() != null) {
                        preferentialType = "promotion";
                    }
                    Map<String, String> values = new HashMap<>();
                    values.put("preferentialType", preferentialType);
                    trackPayInfoEvent("pay", values);

                    pwdCallback.onSubmit(content);
                } else {
                    // pwdCallback is only set in onCreateView. If it is null here, the event is
                    // reported to Sentry and the user sees a generic toast.
                    ExceptionUtil.uploadSentry("EP1943_P");
                    ToastUtil.show(getActivity(), "出错了");
                }

            }
        }

        @Override
        public void riskInput(boolean isDel) {
            super.riskInput(isDel);
            // Each keystroke's time in milliseconds is appended as a string to a PayData list.
            // Deletions and inputs go to separate lists.
            if (isDel) PayData.pwdDelTimeStamps.add(String.valueOf(System.currentTimeMillis()));
            else PayData.pwdInputTimeStamps.add(String.valueOf(System.currentTimeMillis()));
        }
    };


    @Override
    public void setDoneEnabled(Boolean show) {
        passwordView.clearPassword();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_payshorty, null);

        payType = 1;

        bindTitleBar(rootView);

        passwordView = rootView.findViewById(R.id.et_payshorty_pwd);
        passwordView.setOnPasswordChangedListener(passwordListener);
        passwordView.setTag(BaseConstants.VIEW_TAG_KEY_RISK_LABEL, "pay");
        // The keyboard opens at once only in portrait. In landscape it is not opened here.
        if (!UiUtil.isLandScape(getResources())) {
            passwordView.showKeyBoard();
        }
        rootView.findViewById(R.id.tvForgetPwd).setOnClickListener(this);

        // The presenter is created after the views so that it can use this fragment. Submissions
        // go to it through pwdCallback.
        pwdCallback = new PayPasswordCallback(this);

        // The root view is wrapped in a MockDialogFragmentLayout, the return type this override
        // declares.
        return new MockDialogFragmentLayout(getActivity(), rootView);
    }

    /**
     * Receives the full password string once the grid reports it complete.
     */
    public interface PasswordCallback {
        void onSubmit(String pwd);
    }
}
