/*
 * Signs in with a login id, password and optional verify code through a SessionRequest that also
 * carries the stored ext info. The response is then stored as a new Account through applyResult.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.SessionRequest;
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
        // the number's login by its ticket, for the related account the code names
        return new SessionRequest(rc.userInfo.deviceId, key, loginId, password, verifyCode,
                rc.session.getConfigStore().getExtInfo(context));
    }

    @Override
    protected void onRequestSuccess(RequestContext rc, LoginStateResponse loginResponse) {
        // Without a verify code clearPwd follows authorized; with a code it is always true.
        final boolean noVerifyCode = TextUtils.isEmpty(verifyCode);
        // The payload flag is true here and in ThirdPartyLoginTask, but false in
        // AuthTokenLoginTask.
        BaseParams baseParams = new SmsSourcePayload(loginResponse, true);

        applyResult(rc, loginResponse, baseParams, noVerifyCode ? !loginResponse.authorized : true);
    }
}
