package com.netease.epay.sdk.psw;

import android.content.Context;

import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

/**
 * "modifyPwd": the short pay password now ("verifyPwd"), then the new one ("setPwd"); the result
 * is the last step's, and a success is told on the screen it started from.
 */
public class ModifyPwdController extends BaseController {

    public ModifyPwdController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
    }

    @Override
    public void start(final Context context) {
        super.start(context);
        ControllerRouter.route("verifyPwd", context, ControllerJsonBuilder.getVerifyPwdJson(1, 1, null), verified -> {
            if (!verified.isSuccess) {
                exitByCallBack(verified);
                return;
            }
            ControllerRouter.route("setPwd", context, ControllerJsonBuilder.getSetPwdJson(false, false), set -> {
                if (set.isSuccess) {
                    ToastUtil.show(context, R.string.epaysdk_modify_success);
                }
                exitByCallBack(new ControllerResult(set.code, set.msg));
            });
        });
    }
}
