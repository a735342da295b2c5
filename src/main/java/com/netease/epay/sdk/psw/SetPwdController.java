package com.netease.epay.sdk.psw;

import android.content.Context;
import android.content.Intent;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.psw.setpwd.SetPwdActivity;

import org.json.JSONObject;

/**
 * "setPwd": the user chooses the 6-digit pay password, entered twice. With isShortPwd it is only
 * chosen, for the caller's own request (binding a card sends it along); else it is set on the
 * server here. Either way the result's "psw" is the password as sent for the session.
 */
public class SetPwdController extends BaseController {
    /** The caller sends the password itself. */
    public final boolean chooseOnly;

    public SetPwdController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        chooseOnly = json != null && json.optBoolean("isShortPwd", false);
    }

    @Override
    public void start(Context context) {
        super.start(context);
        Intent intent = new Intent(context, SetPwdActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }
        if (callback == null) {
            exitSDK(event);
        } else {
            ControllerResult result = new ControllerResult(event.code, event.msg);
            if (event.obj instanceof JSONObject) {
                result.otherParams = (JSONObject) event.obj;
            }
            exitByCallBack(result);
        }
    }
}
