/*
 * Handles callbacks from the YiXin SDK through its base entry activity. getIYXAPI builds the API
 * object from the app key looked up through SdkSupportUtils. onResp turns a login response into an
 * AuthResult broadcast under the YiXin action, which also finishes the activity.
 */
package com.netease.mpay.auth;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.ServerConfig;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.YXAPIFactory;

public class YiXinHandlerActivity extends BaseYXEntryActivity {
    @Override
    protected IYXAPI getIYXAPI() {
        // Stays null if the lookup throws, and the API is then created with a null key.
        String appKey = null;
        try {
            appKey = (String) SdkSupportUtils.getValue(this, 19);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return YXAPIFactory.createYXAPI(this, appKey);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        // Applied at the start of onResp, before any result string is loaded.
        if (ServerConfig.accountManager != null) {
            ServerConfig.accountManager.applyToContext(this);
        }
        // The state token travels in the transaction field. A rejected token, or a null response
        // that throws here, broadcasts failure and returns before the type is examined.
        try {
            String state = resp.transaction;
            if (!new AuthResult.StateVerifier(this).verify(state)) {
                throw new Exception();
            }
        } catch (Exception e) {
            new AuthResult(AuthResult.RESULT_FAIL, getString(R.string.netease_mpay__login_failed))
                    .broadcastFinish(this, "com.netease.mpay.auth.YiXinAuthBroadCast");
            return;
        }
        // 2 is the authorization response type
        if (resp.getType() == 2) {
            try {
                // A cast failure lands in the catch below and broadcasts failure.
                final SendAuthToYX.Resp authResp = (SendAuthToYX.Resp) resp;
                AuthResult result;
                // Codes map as the log lines name them: 0 is success with the code as content, -2
                // cancel, -4 denied, and -1 or anything else plain failure.
                switch (authResp.errCode) {
                    case 0:
                        Logger2.debug("YiXinAuthResult:success");
                        result = new AuthResult(AuthResult.RESULT_SUCCESS, authResp.code);
                        break;
                    case -2:
                        Logger2.debug("YiXinAuthResult: cancel");
                        result = new AuthResult(AuthResult.RESULT_CANCEL, getString(R.string.netease_mpay__login_failed));
                        break;
                    case -4:
                        Logger2.debug("YiXinAuthResult: denied");
                        result = new AuthResult(AuthResult.RESULT_DENY, getString(R.string.netease_mpay__login_failed));
                        break;
                    case -1:
                        Logger2.debug("YiXinAuthResult: failed");
                        result = new AuthResult(AuthResult.RESULT_FAIL, getString(R.string.netease_mpay__login_failed));
                        break;
                    default:
                        Logger2.debug("YiXinAuthResult: failed unknown");
                        result = new AuthResult(AuthResult.RESULT_FAIL, getString(R.string.netease_mpay__login_failed));
                        break;
                }
                result.broadcastFinish(this, "com.netease.mpay.auth.YiXinAuthBroadCast");
            } catch (Exception e) {
                Logger2.debug("YiXinAuthResult: failed exception");
                new AuthResult(AuthResult.RESULT_FAIL, getString(R.string.netease_mpay__login_failed))
                        .broadcastFinish(this, "com.netease.mpay.auth.YiXinAuthBroadCast");
            }
        }
    }

}
