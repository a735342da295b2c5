package com.netease.epay.sdk.psw.setpwd;

import android.os.Bundle;
import android.widget.TextView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.psw.SetPwdController;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONObject;

/**
 * The page of "setPwd": the password, then the same again; a different second entry starts over.
 * Leaving the page ends the flow as the user's abort.
 */
public class SetPwdActivity extends SdkActivity {
    private GridPasswordView pwdView;
    private TextView tips;
    private String first;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_set_pwd);
        tips = findViewById(R.id.tv_setpwd_tips);
        pwdView = findViewById(R.id.et_setpwd_pwd);
        pwdView.setOnPasswordChangedListener(new EpaySdkPasswordChangedListener() {
            @Override
            public void onPwdChanged(boolean complete, String password) {
                if (complete) {
                    onEntered(password);
                }
            }
        });
    }

    private void onEntered(String password) {
        pwdView.clearPassword();
        if (first == null) {
            first = password;
            tips.setText(R.string.epaysdk_set_pwd_again);
        } else if (!first.equals(password)) {
            first = null;
            tips.setText(R.string.epaysdk_set_pwd_tips);
            ToastUtil.show(this, R.string.epaysdk_set_pwd_mismatch);
        } else {
            submit(DigestUtil.encode(password, ControllerRouter.getTopBus()));
        }
    }

    private void submit(final String psw) {
        SetPwdController controller = ControllerRouter.getController("setPwd");
        if (controller == null) {
            finish();
            return;
        }
        final JSONObject result = new JSONObject();
        LogicUtil.jsonPut(result, "psw", psw);
        if (controller.chooseOnly) {
            deal(new BaseEvent(ErrorConstant.SUCCESS, null, this), result);
            return;
        }
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "shortPayPwd", psw);
        LogicUtil.jsonPut(json, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
        HttpClient.startRequest("set_short_pay_pwd.htm", json, false, this, new SetPwdNetCallBack(this) {
            @Override
            protected void goNextStep(boolean success) {
                if (success) {
                    deal(new BaseEvent(ErrorConstant.SUCCESS, null, SetPwdActivity.this), result);
                } else {
                    first = null;
                    tips.setText(R.string.epaysdk_set_pwd_tips);
                }
            }
        });
    }

    private void deal(BaseEvent event, JSONObject result) {
        SetPwdController controller = ControllerRouter.getController("setPwd");
        event.obj = result;
        if (controller != null) {
            controller.deal(event);
        }
    }

    @Override
    public void onBackPressed() {
        SetPwdController controller = ControllerRouter.getController("setPwd");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        } else {
            super.onBackPressed();
        }
    }
}
