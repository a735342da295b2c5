/*
 * Default validator: validate stores the password and posts it to validate_pwd.htm, and the
 * callback turns the server's answer into screen changes. On success it dismisses the fragment and
 * sends a success event to the verifyPwd controller, adding the password under pwd only when that
 * controller sets returnPwd. An unhandled failure clears the input, and a UI change always
 * switches to the long-password screen. A later-deal reply switches to the long screen only from
 * the long screen when no short password exists, and to the short screen otherwise. Subclasses
 * reuse this callback and replace only the request.
 */
package verifypwd;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.VerifyPwdController;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;

import org.json.JSONObject;

public class PwdValidatePresenter implements VerifyPwdFragment.Validator {

    private String password;
    public VerifyPwdFragment fragment;
    private VerifyPwdActivity activity;

    public PwdValidatePresenter(VerifyPwdFragment fragment){
        this.fragment = fragment;
        // The activity is captured once at construction, so the fragment must already be attached
        // to a VerifyPwdActivity.
        activity = (VerifyPwdActivity) fragment.getActivity();
    }

    protected NetCallback<Object> callback = new NetCallback<Object>() {

        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse rawResponse) {
            super.onUnhandledFail(activity, rawResponse);
            fragment.clearInput();
        }

        @Override
        public void success(FragmentActivity activity, Object data) {
            fragment.dismissAllowingStateLoss();

            VerifyPwdController controller = ControllerRouter.getController("verifyPwd");
            if (controller != null) {
                BaseEvent event = new BaseEvent(ErrorConstant.SUCCESS, null, PwdValidatePresenter.this.activity);

                if (controller.returnPwd) {
                    JSONObject jsonToSend = new JSONObject();
                    LogicUtil.jsonPut(jsonToSend, "pwd", password);
                    event.obj = jsonToSend;
                }

                controller.deal(event);
            }
        }

        @Override
        public void onUIChanged(FragmentActivity activity, NewBaseResponse rawResponse) {
            PwdValidatePresenter.this.activity.showLongPwd();
        }

        @Override
        public void onLaterDeal(FragmentActivity activity, NewBaseResponse rawResponse) {
            if (fragment instanceof LongPwdFragment && !BaseData.hasShortPwd) {
                PwdValidatePresenter.this.activity.showLongPwd();
            } else {
                PwdValidatePresenter.this.activity.showShortPwd();
            }
        }
    };

    @Override
    public void validate(String password) {
        // Kept for the success callback, which returns it to the controller when returnPwd is set.
        this.password = password;

        JSONObject jsonToSend = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonToSend, "password", password);
        HttpClient.startRequest("validate_pwd.htm", jsonToSend, false, fragment.getActivity(), callback);
    }
}
