package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.ExternalBindRequest;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.config.model.MobileBasePayload.BaseParams;
import com.netease.mpay.config.model.MobilePayload.SmsSourcePayload;

public class ExternalBindTask extends BaseLoginTask {

    private String loginId;
    private String password;
    private String verifyCode;

    public ExternalBindTask(Activity context, String appId, String key, LoginOption options,
                            String loginId, String password, String verifyCode, LoginCallback callback) {
        super(context, appId, key, options, true, callback);
        this.loginId = loginId;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    @Override
    protected AccountRequest buildRequest(RequestContext rc) {
        return new ExternalBindRequest(rc.userInfo.deviceId, key, loginId, password, verifyCode,
                rc.session.getConfigStore().getConfig(context));
    }

    @Override
    protected void onRequestSuccess(RequestContext rc, LoginStateResponse loginResponse) {
        // Without a verify code the SMS payload is used and clearPwd follows authorized; with a
        // code clearPwd is always true.
        final boolean noVerifyCode = TextUtils.isEmpty(verifyCode);
        BaseParams baseParams = noVerifyCode
                ? new SmsSourcePayload(loginResponse, true)
                : new BaseParams(loginResponse).withFlag(true);

        applyResult(rc, loginResponse, baseParams, noVerifyCode ? !loginResponse.authorized : true);
    }
}
