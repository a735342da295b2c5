/*
 * Runs a fingerprint check for a risk challenge, with the password screen as the fallback.
 * Creating the view starts the scan. A successful scan submits an RSA-encoded answer. The back
 * key, the switch button and a user-aborted scan each show the password fragment and stop the
 * helper. Closing the title bar reports a user abort to the risk controller.
 */
package app.risk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

/**
 * 指纹验证弹窗
 */

public class FingerPrintFragment extends RiskBaseFragment implements View.OnClickListener, FingerPrintHelper.SimpleAuthenticationCallback,
        IFullScreenDialogFragment {
    /**
     * Set only in onCreateView, so it is null before the view is created.
     */
    private FingerPrintHelper fingerPrintHelper;
    private Button switchPwdButton;

    public static FingerPrintFragment newInstance() {

        return new FingerPrintFragment();
    }

    /**
     * Needs fingerPrintHelper to be set already; shows the password fragment, then cancels the
     * running scan.
     */
    private void switchToPassword() {
        LogicUtil.showFragmentInActivity(PasswordFragment.newInstance(), getActivity());
        fingerPrintHelper.stopAuthenticate();
    }

    @Override
    public boolean onBackPressed() {
        switchToPassword();
        return super.onBackPressed();
    }


    @Override
    public void onAuthenticationFail(boolean userAbort) {
        // Only a user abort falls back to password; other failures leave this screen as it is.
        if (userAbort) {
            switchToPassword();
        }
    }

    @Override
    public void onAuthenticationSucceeded(String encryptStr) {
        JSONObject postJson = new JSONObject();
        JSONObject challengeInfoJson = new JSONObject();
        // The session id is appended to the scanned string before it is encoded with the public
        // key from BaseData.
        LogicUtil.jsonPut(challengeInfoJson, "payFingerPrint", RSA.encode(BaseData.getPK(), encryptStr + ControllerRouter.getTopBus().sessionId));
        LogicUtil.jsonPut(postJson, "challengeInfo", challengeInfoJson);
        LogicUtil.jsonPut(postJson, "encryptType", "RSA2");
        submitChallenge(postJson);
    }

    @Override
    public void onClick(View v) {
        switchToPassword();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDestroy() {
        // Guards the case where onCreateView never ran, so the helper was never built.
        if (fingerPrintHelper != null) {
            fingerPrintHelper.stopAuthenticate();
        }
        super.onDestroy();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_risk_fingerprint, null);
        FragmentTitleBar titleBar = view.findViewById(R.id.ftb);
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                // The lookup may return null; then the dialog just closes and no abort event is
                // sent.
                RiskController controller = ControllerRouter.getController("risk");
                if (controller != null)
                    controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
            }
        });
        switchPwdButton = view.findViewById(R.id.bntSwitchPwd);
        switchPwdButton.setOnClickListener(this);
        fingerPrintHelper = new FingerPrintHelper(getActivity().getApplicationContext());
        fingerPrintHelper.setPurpose(FingerPrintHelper.PURPOSE_VERIFY);
        fingerPrintHelper.setCallback(this);
        // If the scan cannot start, the fallback runs at once and null is returned, so no dialog
        // layout is built.
        if (!fingerPrintHelper.authenticate()) {
            switchToPassword();
            return null;
        }
        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
