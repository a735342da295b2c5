/*
 * Runs a risk-control challenge that asks for the short payment password in a grid input shown as
 * a full-screen dialog. There is no confirm button; the grid's change listener encodes the
 * password and submits it as soon as the grid reports completion. The forget link either offers a
 * switch to face verification or routes to the reset-password controller and clears the grid when
 * that returns. isCancelable also clears the grid whenever it is queried.
 */
package app.risk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

public class ShortPasswordFragment extends RiskBaseFragment implements IFullScreenDialogFragment, View.OnClickListener {

    /**
     * Assigned in onCreateView; the listener, resetPassword's callback and isCancelable all depend
     * on it being set.
     */
    private GridPasswordView passwordGrid;

    EpaySdkPasswordChangedListener passwordChangedListener = new EpaySdkPasswordChangedListener() {

        @Override
        public void onPwdChanged(boolean isPasswordCompleted, String password) {
            // Fires whenever the entry reaches one character, including when it is deleted back
            // down to one.
            if (password != null && password.length() == 1) {
                trackEvent(null, "payPasswordInput", "input", null);
            }

            if (isPasswordCompleted) {
                // Encoded with DigestUtil.encode keyed to the top bus, not with the MD5 used for
                // the long password.
                String pay_password = DigestUtil.encode(password, ControllerRouter.getTopBus());
                JSONObject fields = new JSONObject();
                // Valid-item mode sends
                // {"challengeType":"payShortPassword","shortPwdValidItem":{"validContent":enc}};
                // otherwise it sends {"challengeInfo":{"payShortPassword":enc}}.
                if (isValidItemMode()) {
                    LogicUtil.jsonPut(fields, "challengeType", "payShortPassword");
                    JSONObject shortPwdValidItem = new JSONObject();
                    LogicUtil.jsonPut(shortPwdValidItem, "validContent", pay_password);
                    LogicUtil.jsonPut(fields, "shortPwdValidItem", shortPwdValidItem);
                } else {
                    JSONObject challengeInfo = new JSONObject();
                    LogicUtil.jsonPut(challengeInfo, "payShortPassword", pay_password);
                    LogicUtil.jsonPut(fields, "challengeInfo", challengeInfo);
                }

                // Submits on every completion report and does not clear the grid here; clearing
                // happens only in resetPassword's callback or in isCancelable.
                submitChallenge(fields);
            }
        }
    };

    /**
     * 路由到找回密码
     * 如果刷脸过 && 允许切刷脸 => 给出 切换人脸验证的选择
     *      否则 => 路由到重置密码Controller, 结束后清空短密输入
     */
    private void routeForgetPassword() {
        // Both checks must pass to offer the face switch; otherwise the user goes straight to
        // password reset.
        if (hasFaceVerify() && canSwitchToFace()) {
            showTwoButtonForgetDialog();
        } else {
            resetPassword();
        }
    }

    /**
     * The grid is cleared in dealResult whatever the reset outcome, so any stale digits are gone
     * when the user returns.
     */
    private void resetPassword() {
        // 重置密码
        ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                passwordGrid.clearPassword();
            }
        });
    }

    public static ShortPasswordFragment newInstance() {
        return new ShortPasswordFragment();
    }

    @Override
    protected String getRiskType() {
        // Prefers the type held by the controller registered as "risk"; if none is registered, the
        // base class value is used.
        RiskController riskController = ControllerRouter.getController("risk");
        if (riskController == null) {
            return super.getRiskType();
        }
        return riskController.getRiskType();
    }

    @Override
    public boolean isCancelable() {
        // Clearing is a side effect of the query itself, so any caller that only checks
        // cancelability also wipes the typed digits.
        passwordGrid.clearPassword();
        return super.isCancelable() || hasFaceVerify();
    }

    protected void showTwoButtonForgetDialog() {
        TwoButtonMessageFragment messageFragment = TwoButtonMessageFragment.getInstance(
            new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getMsg() {
                    return "1. 若忘记支付密码，请登录示例钱包APP找回，路径[我的]-[设置]-[安全设置]-找回手机支付密码；\n" +
                            "2. 如果对支付账号身份信息存在疑问请登录示例钱包APP[我的]-[设置]-[安全设置]-自动申诉，或者联系电话客服400-000-0000。";
                }

                @Override
                public String getRight() {
                    return "切换人脸验证";
                }

                @Override
                public void rightClick() {
                    RiskController riskController = ControllerRouter.getController("risk");
                    if (riskController != null) {
                        // Passes "payShortPassword" and the controller's uuid; if no risk
                        // controller is registered, the click does nothing.
                        RiskController.switchToFace(getActivity(), getPasswordType(), riskController.getUuid());
                    }
                }
            });
        LogicUtil.showFragmentKeepAll(messageFragment,
            "forgetPassword", getActivity());
    }

    @Override
    public void onClick(View view) {
        // Only the forget link is handled; clicks from any other view passed in are ignored.
        if (view.getId() == R.id.tvForgetPwd) {
            trackEvent(null, "passwordForget", "click", null);
            routeForgetPassword();
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.epaysdk_frag_risk_short_pwd, null);
        initTitleBar((FragmentTitleBar) view.findViewById(R.id.ftb));
        passwordGrid = view.findViewById(R.id.et_payshorty_pwd);
        passwordGrid.setOnPasswordChangedListener(passwordChangedListener);
        // The keyboard is opened automatically only in portrait; in landscape the user has to tap
        // the grid.
        if (!UiUtil.isLandScape(getResources())) {
            passwordGrid.showKeyBoard();
        }
        TextView tvForgetPwd = view.findViewById(R.id.tvForgetPwd);
        tvForgetPwd.setOnClickListener(this);
        initCommonViews(view);
        // 刷脸场景下，提示语改为 "遇到问题?"
        if (hasFaceVerify()) {
            // This text is set after initCommonViews, so it replaces whatever the layout holds.
            tvForgetPwd.setText("遇到问题?");
        }

        return new MockDialogFragmentLayout(getActivity(), view);
    }

    @Override
    protected String getPasswordType() {
        return "payShortPassword";
    }
}
