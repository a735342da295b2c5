/*
 * Runs a risk-control challenge that asks for the long payment password in a full-screen dialog.
 * onCreateView builds the view and wires the confirm button to submitPassword and the forget link
 * to handleForgetPassword. submitPassword sends only the MD5 digest of the typed text, packed in
 * one of two JSON shapes chosen by isValidItemMode, to the base class's submitChallenge. The
 * forget path either offers a switch to face verification or only shows recovery tips, depending
 * on hasFaceVerify and canSwitchToFace.
 */
package app.risk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LongPasswordFragment extends RiskBaseFragment implements IFullScreenDialogFragment {

    /**
     * Assigned in onCreateView, so submitPassword and clearInput must not run before the view
     * exists.
     */
    private EditText passwordInput;
    private TextView forgetPwdView;

    public static LongPasswordFragment newInstance() {
        return new LongPasswordFragment();
    }

    /**
     * 忘记密码处理
     * 如果刷脸过 && 允许切刷脸 => 给出 切换人脸验证的选择
     *      否则 => 给出 如何找回密码的提示
     */
    private void handleForgetPassword() {
        // Both checks must pass to offer the face switch; an earlier face verification alone still
        // leads to the plain tips.
        if (hasFaceVerify() && canSwitchToFace()) {
            showTwoButtonForgetDialog();
        } else {
            showForgetPwdTips();
        }
    }

    /**
     * 找回支付密码提示
     */
    private void showForgetPwdTips() {
        TitleMessageFragment titleMessageFragment = new TitleMessageFragment.Builder()
            .setMsg("1. 若忘记支付密码，请到电脑端pay.example找回，路径[首页]-[账号管理]-[安全设置]-支付密码找回;\n" +
                    "2. 如果对支付账号身份信息存在疑问请登录示例钱包APP[我的]-[设置]-[安全设置]-自动申诉，或者联系电话客服400-000-0000。")
                .build();

        // Uses the same "forgetPassword" tag as the two-button dialog, so either dialog is shown
        // under one name.
        LogicUtil.showFragmentKeepAll(titleMessageFragment,
            "forgetPassword", getActivity());
    }

    private void submitPassword() {
        JSONObject fields = new JSONObject();
        try {
            JSONObject obj = new JSONObject();
            // Only the digest goes into the request; the plain text never enters the JSON.
            String pwdMd5 = DigestUtil.getMD5(passwordInput.getText().toString());
            // Valid-item mode sends
            // {"pwdValidItem":{"validContent":md5},"challengeType":"payPassword"}; otherwise it
            // sends {"challengeInfo":{"payPassword":md5},"isEnterAssistPwd":false}, and obj is
            // used only in that second shape.
            if (isValidItemMode()) {
                JSONObject pwdValidItem = new JSONObject();
                LogicUtil.jsonPut(pwdValidItem, "validContent", pwdMd5);
                LogicUtil.jsonPut(fields, "pwdValidItem", pwdValidItem);
                LogicUtil.jsonPut(fields, "challengeType", "payPassword");
            } else {
                obj.putOpt("payPassword", pwdMd5);

                fields.put("challengeInfo", obj);
                fields.put("isEnterAssistPwd", false);
            }
            submitChallenge(fields);
        } catch (JSONException e) {
            // A failed put skips submitChallenge entirely, and the error is reported under code
            // EP0305.
            ExceptionUtil.handleException(e, "EP0305");
        }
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
        // The dialog may be dismissed when the base class allows it, or whenever face verification
        // has already happened.
        return super.isCancelable() || hasFaceVerify();
    }

    protected void showTwoButtonForgetDialog() {
        TwoButtonMessageFragment messageFragment = TwoButtonMessageFragment.getInstance(
            new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getMsg() {
                    return "1. 若忘记支付密码，请到电脑端pay.example找回，路径[首页]-[账号管理]-[安全设置]-支付密码找回;\n" +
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
                        // Passes "payPassword" from getPasswordType and the controller's uuid; if
                        // no risk controller is registered, the click does nothing.
                        RiskController.switchToFace(getActivity(), getPasswordType(), riskController.getUuid());
                    }
                }
            });
        LogicUtil.showFragmentKeepAll(messageFragment,
            "forgetPassword", getActivity());
    }

    @Override
    public void clearInput(ArrayList<String> whatToClear) {
        // The whatToClear list is ignored; the single input is always emptied.
        passwordInput.setText("");
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savasss) {
        // Inflated without a parent, because the view is wrapped in a MockDialogFragmentLayout on
        // return rather than attached to container.
        View view = inflater.inflate(R.layout.epaysdk_frag_risk_long, null);
        passwordInput = view.findViewById(R.id.et_token);
        forgetPwdView = view.findViewById(R.id.tvForgetPwd);
        initTitleBar((FragmentTitleBar) view.findViewById(R.id.ftb));
        Button okBtn = view.findViewById(R.id.btn_riskverify_token_c);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleForgetPassword();
            }
        });
        // 将确认按钮的可用状态绑定到密码输入框
        EditBindButtonUtil buttonUtil = new EditBindButtonUtil(okBtn);
        // The confirm button's enabled state follows the text in passwordInput, so an empty field
        // cannot be submitted through the button.
        buttonUtil.addEditText(passwordInput);
        forceShowKeyboard(passwordInput);
        initCommonViews(view);
        // 刷脸场景下，提示语改为 "遇到问题？"
        if (hasFaceVerify()) {
            // This text is set after initCommonViews, so it replaces whatever the layout holds.
            forgetPwdView.setText("遇到问题？");
        }

        return new MockDialogFragmentLayout(getActivity(), view);
    }

    @Override
    protected String getPasswordType() {
        // The same value is handed to switchToFace, so the face flow knows which password kind was
        // being asked for.
        return "payPassword";
    }
}
