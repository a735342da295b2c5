/*
 * Full-screen dialog that collects a password, verifies it through the routed "verifyUrs"
 * controller, and turns a successful result into a challenge answer. The account comes from the
 * registered "risk" controller. On success, loginId and loginToken are copied from the result's
 * otherParams into a challengeInfo of type "ursToken", which the inherited submitChallengeInfo
 * sends on. A forgot-password link opens a configured web page, or a fixed default page when none
 * is set. The keyboard is forced open on the input once the views are wired.
 */
package app.risk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.qconfig.SwitchAccountConfig;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

public class UrsPasswordDialog extends RiskBaseFragment implements IFullScreenDialogFragment {
    /**
     * Despite its name, this holds the typed password. It is read each time the confirm button is
     * clicked.
     */
    private EditText tokenInput;

    public static UrsPasswordDialog newInstance() {
        return new UrsPasswordDialog();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container,
                                                 Bundle savedInstanceState) {
        // attachToRoot is false because the view is wrapped in a MockDialogFragmentLayout and
        // returned from there, not added to the container.
        View view = inflater.inflate(R.layout.epaysdk_frag_risk_urs_pwd, container, false);
        bindView(view);
        setupViews(view);
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    @Override
    protected String getPagePath() {
        // Supplies a fixed page path to the base class hook.
        return "security_validate.htm";
    }

    private void verifyUrsPassword(String password) {
        RiskController controller = ControllerRouter.getController("risk");
        // Sends the text exactly as typed; nothing here trims it or checks for an empty value.
        ControllerRouter.route("verifyUrs", getActivity(), ControllerJsonBuilder.getUrsVerifyPwdJson(controller.getUrsAccount(), password), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // On failure nothing is done here, so the dialog stays open for another attempt.
                if (result.isSuccess) {
                    JSONObject challengeInfo = new JSONObject();
                    LogicUtil.jsonPut(challengeInfo, "challengeType", "ursToken");
                    // opt returns null for a missing key, so the copied fields depend on what the
                    // verify result carries.
                    LogicUtil.jsonPut(challengeInfo, "loginId", result.otherParams.opt("loginId"));
                    LogicUtil.jsonPut(challengeInfo, "loginToken", result.otherParams.opt("loginToken"));
                    submitChallengeInfo(challengeInfo);
                }
            }
        });
    }

    private void setupViews(View view) {
        FragmentTitleBar ftb = view.findViewById(R.id.ftb);
        setupTitleBar(ftb);
        tokenInput = view.findViewById(R.id.et_token);
        Button btn_riskverify_token_c = view.findViewById(R.id.btn_riskverify_token_c);
        // Each click starts a new verification request using the input's current text.
        btn_riskverify_token_c.setOnClickListener(view1 -> {
            verifyUrsPassword(tokenInput.getText().toString());
        });

        View forget = view.findViewById(R.id.tvForgetPwd);

        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getForgetPwdUrl();
                // The chosen recovery page opens in the SDK's WebViewActivity.
                WebViewActivity.launch(getContext(), url);
            }
        });

        // Runs last so that tokenInput is already bound when the keyboard is requested.
        forceShowKeyboard(tokenInput);
    }

    // Falls back to the default password recovery page when no mail URL is configured
    private String getForgetPwdUrl() {
        SwitchAccountConfig config = SwitchAccountConfig.query();
        // Only a null URL triggers the default; an empty string would be returned unchanged.
        if (config.getMailUrl() == null) {
            return "https://account.example/getpasswd/RetakePassword.jsp";
        } else {
            return config.getMailUrl();
        }
    }
}
