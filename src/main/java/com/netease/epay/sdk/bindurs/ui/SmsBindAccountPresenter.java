/*
 * Binds an account after an SMS login through the IUrsService proxy. sendSmsCode asks for a code;
 * loginBySms registers the handler, logs in, stores the returned credentials and calls
 * bindUrsAccount with the ssn. buildBindParams then adds the login token and id to the encrypted
 * account. Because shouldQueryAccountInfo returns true, a finished bind continues to the
 * short-password check.
 */
package com.netease.epay.sdk.bindurs.ui;

import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.api.IUrsService;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epaysdk.sac.util.EpayUrsUtil;

import org.json.JSONObject;

public class SmsBindAccountPresenter extends BindAccountPresenter<SmsBindAccountPresenter.SmsBindAccountView> {
    /**
     * Set only on login success and read by buildBindParams, so it must be assigned before
     * bindUrsAccount runs.
     */
    private UserCredentialsInternal credentials;

    public SmsBindAccountPresenter(SmsBindAccountView view) {
        super(view);
        // The controller's activity is taken from the view at construction, not at each call.
        controller.setActivity(getHostActivity());
    }

    @Override
    JSONObject buildBindParams(String account) {
        JSONObject json = super.buildBindParams(account);

        LogicUtil.jsonPut(json, "challengeType", "ursToken");
        LogicUtil.jsonPut(json, "loginToken", credentials.loginToken);
        LogicUtil.jsonPut(json, "loginId", credentials.loginId);
        return json;
    }

    void sendSmsCode(String mobile) {
        SmsSender.of(viewRef).sendSms(mobile, () -> ToastUtil.show(getHostActivity(), "验证码发送成功"));
    }

    void loginBySms(String mobile, String smsCode) {
        if (viewRef == null || viewRef.get() == null) {
            dealEvent("FC0302", "SDK内部出现错误退出");
            return;
        }
        viewRef.get().showLoading();
        // The handler is registered just before each login, built for the current host activity.
        ApiProxyManager.get().register(IUrsService.class, EpayUrsUtil.getUrsHandlerInstance(getHostActivity()));
        ApiProxyManager.get().visit(IUrsService.class).smsLogin(mobile, smsCode, new IUrsService.Callback() {
            @Override
            public void onError(String errorCode, Object errorMsg) {
                if (viewRef.get() == null) {
                    dealEvent("FC0302", "SDK内部出现错误退出");
                } else {
                    viewRef.get().hideLoading();
                    viewRef.get().onLoginError(errorCode, errorMsg);
                }
            }

            @Override
            public void onLoginSuccess(UserCredentialsInternal ursLoginResp) {
                if (viewRef == null || viewRef.get() == null) {
                    dealEvent("FC0302", "SDK内部出现错误退出");
                    return;
                }
                viewRef.get().hideLoading();
                // Stored before bindUrsAccount, because the bind request reads the token and id
                // from it.
                credentials = ursLoginResp;
                bindUrsAccount(ursLoginResp.ssn);
            }

            @Override
            public void onSmsSuccess() {
            }
        });
    }

    @Override
    boolean shouldQueryAccountInfo() {
        return true;
    }

    interface SmsBindAccountView extends BindAccountPresenter.BindAccountView {
        void onLoginError(String errorCode, Object errorMsg);
    }
}
