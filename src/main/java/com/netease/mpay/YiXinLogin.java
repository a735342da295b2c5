/*
 * Supplies the YiXin-specific steps to AbstractApiAuthLogin: sending the auth request to the YiXin
 * app, the broadcast action under which the result is expected, the stats event name, and
 * exchanging the returned auth code for a login through ExternalLoginTask.
 */
package com.netease.mpay;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.auth.AuthResult;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.ExternalLoginTask;
import com.netease.mpay.widget.StatsTracker;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.YXAPIFactory;

public class YiXinLogin extends AbstractApiAuthLogin {
    public YiXinLogin(FragmentActivity con) {
        super(con);
    }

    @Override
    public void handleAuthCode(String authCode, BaseLoginTask.LoginCallback callback) {
        new ExternalLoginTask(activity, ((AuthCallbackIntent) params).getAppId(), ((AuthCallbackIntent) params).getChannel(), ((AuthCallbackIntent) params).toAuthParams(), authCode, callback).execute();
    }

    @Override
    public boolean canSendAuthRequest() {
        // value 19 holds the YiXin app id
        IYXAPI api = YXAPIFactory.createYXAPI(activity, (String) SdkSupportUtils.getValue(activity, 19));
        api.registerApp();

        SendAuthToYX.Req req = new SendAuthToYX.Req();
        req.state = "yixin_login";
        // The transaction carries the current state from AuthResult.StateVerifier. The method
        // returns whether the YiXin API accepted the request.
        req.transaction = new AuthResult.StateVerifier(activity).currentState();

        return api.sendRequest(req);
    }

    @Override
    public String getAuthAction() {
        return "com.netease.mpay.auth.YiXinAuthBroadCast";
    }

    @Override
    public String getEventName() {
        return StatsTracker.LookupKeys.keyEight;
    }
}
