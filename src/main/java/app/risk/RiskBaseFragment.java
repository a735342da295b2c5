package app.risk;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A page of a risk challenge: it sends the user's answer (with the challenge's flow) to the server
 * and ends the "risk" flow once the server takes it; a wrong answer is cleared for another try,
 * closing the page gives the challenge up.
 */
public abstract class RiskBaseFragment extends SdkFragment {

    protected static RiskController controller() {
        return ControllerRouter.getController("risk");
    }

    protected String getRiskType() {
        return controller() == null ? null : controller().getRiskType();
    }

    protected String getPasswordType() {
        return null;
    }

    /** Where the answer goes: the items of security_validate.htm, or the risk challenge's own page. */
    protected String getPagePath() {
        return isValidItemMode() ? "security_validate.htm" : "risk_challenge.htm";
    }

    protected boolean isValidItemMode() {
        return controller() != null && controller().validItem;
    }

    protected boolean hasFaceVerify() {
        return controller() != null && controller().faceVerified;
    }

    protected boolean canSwitchToFace() {
        return controller() != null && controller().canSwitchFace;
    }

    /** A wrong answer: the page empties what was typed. */
    public void clearInput(ArrayList<String> whatToClear) {
    }

    protected void initTitleBar(FragmentTitleBar titleBar) {
        if (titleBar != null) {
            titleBar.setTitle("安全验证");
            titleBar.setCloseListener(v -> giveUp());
        }
    }

    protected void setupTitleBar(FragmentTitleBar titleBar) {
        initTitleBar(titleBar);
    }

    /** The views every challenge page has (none beyond its own so far). */
    protected void initCommonViews(View view) {
    }

    protected void bindView(View view) {
        initCommonViews(view);
    }

    /** Back gives the challenge up; true: handled. */
    public boolean onBackPressed() {
        giveUp();
        return true;
    }

    private void giveUp() {
        dismissAllowingStateLoss();
        RiskController controller = controller();
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
        }
    }

    public void submitChallenge(JSONObject fields) {
        send(fields);
    }

    protected void submitAdditionInfo(JSONObject additionInfo) {
        send(additionInfo);
    }

    protected void submitChallengeInfo(JSONObject challengeInfo) {
        JSONObject fields = new JSONObject();
        LogicUtil.jsonPut(fields, "challengeInfo", challengeInfo);
        send(fields);
    }

    private void send(JSONObject fields) {
        RiskController controller = controller();
        JSONObject json = new JsonBuilder().addBizType().build(fields);
        if (controller != null) {
            LogicUtil.jsonPut(json, "uuid", controller.getUuid());
        }
        LogicUtil.jsonPut(json, "riskType", getRiskType());
        HttpClient.startRequest(getPagePath(), json, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {
                RiskController controller = controller();
                if (controller != null) {
                    controller.deal(new BaseEvent(ErrorConstant.SUCCESS, null, activity));
                }
            }

            @Override
            public void onUIChanged(FragmentActivity activity, NewBaseResponse response) {
                clearInput(null);
            }

            @Override
            public void onLaterDeal(FragmentActivity activity, NewBaseResponse response) {
                RiskController controller = controller();
                if (controller != null) {
                    controller.deal(new BaseEvent(response.retcode, response.retdesc, activity));
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                if (!ErrorConstant.PWD_WRONG.contains(response.retcode) && !ErrorConstant.PWD_LOCKED.contains(response.retcode)) {
                    clearInput(null);
                }
            }
        });
    }

    public void trackEvent(String module, String element, String action, Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("riskType", getRiskType());
        EpayDaTrackUtil.trackEvent("risk", "riskChallenge", module, element, action, map);
    }
}
