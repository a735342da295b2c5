/*
 * Receives WeChat open SDK callbacks for both login and payment. onCreate applies the account
 * context settings and picks the app id: the one stored by registerApp, or else the value read
 * through SdkSupportUtils when it is a String. It then lets the SDK parse the launching intent,
 * which calls back onReq or onResp. Login responses go through WeixinAuthResultSender, which
 * checks the state token and broadcasts an AuthResult under the Weixin action. Payment responses
 * only finish the activity.
 */
package com.netease.mpay.auth;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.ServerConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinHandlerActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    public static void registerApp(String weixinAppId) {
        appId = weixinAppId;
    }

    public static void unRegisterApp() {
        appId = null;
    }

    /**
     * Static, so the id from registerApp applies to every later launch in this process until
     * unRegisterApp clears it; null means onCreate falls back to the lookup.
     */
    private static String appId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug("WeixinHandlerActivity onCreate");
        super.onCreate(savedInstanceState);

        if (ServerConfig.accountManager != null) {
            ServerConfig.accountManager.applyToContext(this);
        }

        String valuedAppId = appId;
        if (valuedAppId == null) {
            Object weixinAppIdObject = SdkSupportUtils.getValue(this, 9);
            if (weixinAppIdObject != null && weixinAppIdObject instanceof String) {
                valuedAppId = (String) weixinAppIdObject;
            }
        }

        // If neither source gives an id, null is passed to the SDK.
        api = WXAPIFactory.createWXAPI(this, valuedAppId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger2.debug("WeixinAuth onResp");

        // A null response is ignored and the activity stays open; so do response types other than
        // login and payment.
        if (baseResp == null) {
            return;
        }
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                Logger2.debug("WeixinAuth onResp of oauth");
                new WeixinAuthResultSender(this, baseResp).send();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                Logger2.debug("WeixinAuth onResp of pay");
                // Payment closes the activity without sending any broadcast.
                new PayResultFinisher().finishActivity();
                break;
        }
    }

    private class PayResultFinisher {
        public void finishActivity() {
            WeixinHandlerActivity.this.finish();
        }
    }

    /**
     * Static, so it holds the activity explicitly instead of reaching the outer instance;
     * validation happens in the constructor and delivery in send.
     */
    private static class WeixinAuthResultSender {
        private Activity activity;

        private SendAuth.Resp resp;

        WeixinAuthResultSender(Activity activity, BaseResp baseResp) {
            this.activity = activity;
            // A failed cast or a state that StateVerifier rejects both leave resp null, which send
            // reports as a plain failure.
            try {
                resp = (SendAuth.Resp) baseResp;
                String state = resp.state;
                if (!new AuthResult.StateVerifier(activity).verify(state)) {
                    throw new Exception();
                }
            } catch (Exception e) {
                resp = null;
                Logger2.logException(e);
            }
        }

        public void send() {
            AuthResult result;
            if (resp == null) {
                result = new AuthResult(AuthResult.RESULT_FAIL, PluginHelper.getString(activity, R.string.netease_mpay__login_failed));
            } else {
                // OK carries the WeChat code as content. Cancel and denial keep distinct result
                // codes for the receiver but share the login-failed text, and any other code
                // becomes RESULT_FAIL.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        result = new AuthResult(AuthResult.RESULT_SUCCESS, resp.code);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        result = new AuthResult(AuthResult.RESULT_CANCEL, PluginHelper.getString(activity, R.string.netease_mpay__login_failed));
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        result = new AuthResult(AuthResult.RESULT_DENY, PluginHelper.getString(activity, R.string.netease_mpay__login_failed));
                        break;
                    default:
                        result = new AuthResult(AuthResult.RESULT_FAIL, PluginHelper.getString(activity, R.string.netease_mpay__login_failed));
                        break;
                }
            }
            result.broadcastFinish(activity, "com.netease.mpay.auth.WeixinAuthBroadCast");
        }
    }
}
