/*
 * Short-password screen built on a grid password view: once the grid reports a complete entry, the
 * password is encoded with the top bus and passed to submitPassword for the validator chosen by
 * the parent class. Each step is tracked under validateShortPassword with the current biz type:
 * entering the screen, finishing input and tapping the forgot-password link. That link routes to
 * the resetPwd controller with the activity's reset callback. The keyboard opens by itself only in
 * portrait, and an optional tips argument replaces the default hint text.
 */
package verifypwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;

import java.util.HashMap;
import java.util.Map;

public class ShortPwdFragment extends VerifyPwdFragment implements IFullScreenDialogFragment, View.OnClickListener {

    GridPasswordView pwdView;
    TextView tipsText;

    /**
     * Sends eventId with the bizType taken from CoreData.biz, which must already be set before the
     * first call, because onCreate tracks right away.
     */
    private void trackEvent(String eventId) {
        Map<String, String> param = new HashMap<>();
        param.put("bizType", CoreData.biz.getEpayNetReqVal(false));
        DATrackUtil.trackEvent(eventId, "validateShortPassword", "validateShortPassword", param);
    }

    EpaySdkPasswordChangedListener pwdListener = new EpaySdkPasswordChangedListener() {

        @Override
        public void onPwdChanged(boolean complete, String password) {
            // Partial input is ignored; a submit happens only when the grid is full.
            if (complete) {
                trackEvent("inputFinished");
                String encodedPwd = DigestUtil.encode(password, ControllerRouter.getTopBus());
                submitPassword(encodedPwd);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackEvent("enter");
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        pwdView = contentView.findViewById(R.id.et_payshorty_pwd);
        tipsText = contentView.findViewById(R.id.tv);
        pwdView.setOnPasswordChangedListener(pwdListener);
        if (!UiUtil.isLandScape(getResources())) {
            pwdView.showKeyBoard();
        }

        String tips = getArguments().getString("tips");
        if (!TextUtils.isEmpty(tips)) {
            tipsText.setText(tips);
        }

        TextView tvReset = contentView.findViewById(R.id.tvForgetPwd);
        tvReset.setOnClickListener(this);

        return new MockDialogFragmentLayout(getActivity(), contentView);
    }

    @Override
    public void clearInput() {
        // Empties the grid after a failed validation, so the next complete entry submits again.
        pwdView.clearPassword();
    }

    @Override
    int getLayoutId() {
        return R.layout.epaysdk_frag_wallet_check_shorty;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvForgetPwd) {
            trackEvent("findPasswordButtonClicked");
            ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), ((VerifyPwdActivity) getActivity()).resetPwdCallback());
        }
    }
}
