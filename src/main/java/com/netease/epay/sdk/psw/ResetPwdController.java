package com.netease.epay.sdk.psw;

import android.content.Context;
import android.content.Intent;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.psw.find.ForgetPwdActivity;

import org.json.JSONObject;

/**
 * "resetPwd": forgotten password; the user proves who he is and sets a new one.
 */
public class ResetPwdController extends BaseController {
    private final String token;
    /** The business that opened the reset, carried again when it goes on. */
    private BizType openerBiz;

    public ResetPwdController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        token = json == null ? null : json.optString("token", null);
    }

    /** The token a flow that asked for the reset gave, if any. */
    public String getToken() {
        return token;
    }

    @Override
    public void start(Context context) {
        super.start(context);
        // a forgotten password (type 1) is found again with a card the user has bound, whichever
        // page opened it; the flow that opened it (the cashier's pay) goes on with its own biz
        openerBiz = CoreData.biz;
        if (json != null && json.optInt("type") == 1) {
            CoreData.biz = BizType.BIZ_FORGET_PWD;
        }
        context.startActivity(new Intent(context, ForgetPwdActivity.class));
    }

    /** The flow that opened the reset gets its biz back, whether the reset ended or was left. */
    public void restoreOpenerBiz() {
        if (openerBiz != null) {
            CoreData.biz = openerBiz;
        }
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        restoreOpenerBiz();
        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }
        if (callback == null) {
            exitSDK(event);
        } else {
            exitByCallBack(new ControllerResult(event.code, event.msg));
        }
    }
}
