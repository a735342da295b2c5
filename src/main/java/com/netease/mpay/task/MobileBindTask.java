/*
 * Creates a user from a mobile number plus a verification value and applies the login response the
 * same way the other login tasks do. buildRequest fills a CreateUserRequest with the device id,
 * secret and uniqueId from the request context, and onRequestSuccess wraps the response in
 * BaseParams and calls applyResult.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.config.model.MobileBasePayload.BaseParams;
import com.netease.mpay.server.request.AccountRequest;
import com.netease.mpay.server.request.CreateUserRequest;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.widget.WidgetUtils;

public class MobileBindTask extends BaseLoginTask {


    private String mobile;
    private String verifyCode;
    private int sendType;

    public MobileBindTask(Activity context, String appId, String key, LoginOption option, String mobile, String verifyCode, int sendType, boolean allowBackup, LoginCallback callback) {
        super(context, appId, key, option, allowBackup, callback);
        this.mobile = mobile;
        this.verifyCode = verifyCode;
        this.sendType = sendType;
    }

    /**
     * In the password variant, the password is hashed with md5GbkHex and sent in the verifyCode
     * slot, its score from getPasswordStrength goes in the sendType slot, and allowBackup is fixed
     * to true.
     */
    public MobileBindTask(Activity context, String appId, String key, LoginOption option, String mobile, String password, LoginCallback callback) {
        this(context, appId, key, option, mobile,
                WidgetUtils.md5GbkHex(password), WidgetUtils.getPasswordStrength(password),
                true, callback);
    }

    @Override
    protected AccountRequest buildRequest(RequestContext context) {
        return new CreateUserRequest(appId, context.userInfo.deviceId,
                context.userInfo.secret, mobile, verifyCode,
                context.userInfo.uniqueId, sendType);
    }

    @Override
    protected void onRequestSuccess(RequestContext context, LoginStateResponse loginResponse) {
        BaseParams baseParams = new BaseParams(loginResponse);
        applyResult(context, loginResponse, baseParams, true);
    }

}
