/*
 * Handles the server reply to a short-password setup request and always hands the outcome to the
 * subclass through goNextStep. Success and failure each log a data-collection event, and success
 * also sets BaseData.hasShortPwd. Two specific failure retcodes instead show a message dialog
 * whose reset button logs a click and routes to the "setPwd" controller, which then decides the
 * outcome. Any other failure goes straight to goNextStep(false). The activity passed to the
 * constructor is the one used for the dialog and the routing.
 */
package com.netease.epay.sdk.together;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SdkDataPointWrapper;
import com.netease.epay.sdk.transport.R;

import org.json.JSONObject;

public abstract class SetPwdNetCallBack extends NetCallback<Object> {
    /**
     * Kept because parseFailureBySelf receives no activity, yet it needs one to read the button
     * string, show the dialog fragment and route to the controller.
     */
    FragmentActivity activity;

    protected SetPwdNetCallBack(FragmentActivity activity) {
        this.activity = activity;

    }

    private static final String CATEGORY_SET_SHORT = "setShortPassword";
    private static final String GET_SET_PWD_RESULT = "getSetShortPasswordResult";
    private static final String EVENT_ID_SET_AGAIN_CLICK = "setAgainClick";
    private static final String LABEL_PAY_PASS_VERIFY_FAIL_POP = "payPassVerifyFailPop";
    /**
     * Both success and failure events report STATE_BIRTH whatever the retcode; only the
     * reset-click event carries the state chosen from the retcode.
     */
    private static final String STATE_BIRTH = "1";
    private static final String STATE_PHONE = "2";

    @Override
    public void success(FragmentActivity activity, Object data) {
        DataCollect.append(new SdkDataPointWrapper().category(CATEGORY_SET_SHORT).label(GET_SET_PWD_RESULT).eventId(GET_SET_PWD_RESULT).appendAttrs("result", "success").appendAttrs("state", STATE_BIRTH).appendAttrs("bizType", "0").build());
        // Set before goNextStep so the subclass already sees the short password as present when it
        // continues.
        BaseData.hasShortPwd = true;
        goNextStep(true);
    }

    @Override
    public boolean parseFailureBySelf(final NewBaseResponse response) {
        DataCollect.append(new SdkDataPointWrapper().category(CATEGORY_SET_SHORT).label(GET_SET_PWD_RESULT).eventId(GET_SET_PWD_RESULT).appendAttrs("result", "fail").appendAttrs("resultdesc", response.toString()).appendAttrs("state", STATE_BIRTH).appendAttrs("bizType", "0").build());

        final String state;
        // The retcode picks the state tag for the click event, and a null state means no dialog is
        // shown.
        if ("062026".equals(response.retcode)) {
            state = STATE_BIRTH;
        } else if ("062027".equals(response.retcode)) {
            state = STATE_PHONE;
        } else {
            state = null;
        }
        // A non-null state means one of the two retcodes matched; goNextStep then waits until the
        // user presses reset and the routed setPwd flow reports back.
        if (state != null) {
            OnlyMessageFragment onlyMessageFragment = OnlyMessageFragment.newInstance(response.retcode, response.retdesc, activity.getString(R.string.epaysdk_reset), new OnlyMessageFragment.IOnlyMessageCallback() {
                @Override
                public void callback(String alertText, String confirmText) {
                    DataCollect.append(new SdkDataPointWrapper().category(CATEGORY_SET_SHORT).label(LABEL_PAY_PASS_VERIFY_FAIL_POP).eventId(EVENT_ID_SET_AGAIN_CLICK).appendAttrs("state", state).build());
                    JSONObject json = new JSONObject();
                    // Both flags are sent as false to the setPwd controller.
                    LogicUtil.jsonPut(json, "isNeedPsw", false);
                    LogicUtil.jsonPut(json, "isForgetPwd", false);
                    ControllerRouter.route("setPwd", activity, json, new ControllerCallback() {
                        @Override
                        public void dealResult(final ControllerResult back) {
                            // A null result from the routed controller counts as failure.
                            boolean success = back != null && back.isSuccess;
                            goNextStep(success);
                        }
                    });
                }
            });
            LogicUtil.showFragmentInActivity(onlyMessageFragment, activity);
        } else {
            goNextStep(false);
        }
        // Every path returns true, including the direct goNextStep(false) branch.
        return true;
    }

    /**
     * Receives true only after a server success or a successful rerouted setPwd flow.
     */
    protected abstract void goNextStep(final boolean success);
}
