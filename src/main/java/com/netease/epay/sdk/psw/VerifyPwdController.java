package com.netease.epay.sdk.psw;

import android.content.Context;
import android.content.Intent;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;

import org.json.JSONObject;

/**
 * "verifyPwd": asks for the pay password (pwdType 1 short, 2 long) and reports whether the server
 * took it; scene is how it is checked (1 alone, 2 short password of a flow, 3 password of a flow
 * and business).
 */
public class VerifyPwdController extends BaseController {
    private final int pwdType;
    private final int scene;
    private final String tips;
    private final String businessType;
    /** The flow's id the server checks the password under. */
    public String uuid;
    /** The result carries the password entered (as sent). */
    public boolean returnPwd;

    public VerifyPwdController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        pwdType = json == null ? 1 : json.optInt("pwdType", 1);
        scene = json == null ? 1 : json.optInt("scene", 1);
        uuid = json == null ? null : json.optString("uuid", null);
        returnPwd = json != null && json.optBoolean("returnPwd", false);
        tips = json == null ? null : json.optString("tips", null);
        businessType = json == null ? null : json.optString("businessType", null);
    }

    @Override
    public void start(Context context) {
        super.start(context);
        Intent intent = new Intent(context, VerifyPwdActivity.class);
        intent.putExtra(VerifyPwdActivity.KEY_SHOW_TYPE, scene);
        intent.putExtra(VerifyPwdActivity.KEY_PWD_TYPE, pwdType);
        intent.putExtra("tips", tips);
        if (businessType != null) {
            intent.putExtra("businessType", businessType);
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
