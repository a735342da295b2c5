package com.netease.mpay;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.auth.AuthResult;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.ThirdPartyTokenLoginTask;
import com.netease.mpay.widget.StatsTracker;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat app login through the shared app-auth flow; the code WeChat sends back to
 * WeixinHandlerActivity is exchanged on the server by ThirdPartyTokenLoginTask.
 */
public class WeixinLogin extends AbstractApiAuthLogin {
    /** The action WeixinHandlerActivity broadcasts the auth result under. */
    static final String AUTH_ACTION = "com.netease.mpay.auth.WeixinAuthBroadCast";

    public WeixinLogin(FragmentActivity con) {
        super(con);
    }

    @Override
    public void handleAuthCode(String authCode, BaseLoginTask.LoginCallback callback) {
        new ThirdPartyTokenLoginTask(activity, ((AuthCallbackIntent) params).getAppId(), ((AuthCallbackIntent) params).getChannel(), ((AuthCallbackIntent) params).toAuthParams(), authCode, callback).execute();
    }

    @Override
    public boolean canSendAuthRequest() {
        return sendAuthRequest(activity);
    }

    /** Asks the WeChat app for an auth code; false when the request could not be sent to it. */
    static boolean sendAuthRequest(Activity activity) {
        // value 9 holds the WeChat app id, read as WeixinHandlerActivity reads it
        String appId = SdkSupportUtils.getStringValue(activity, 9);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, false);
        api.registerApp(appId);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeixinHandlerActivity checks the answer's state with StateVerifier.
        req.state = new AuthResult.StateVerifier(activity).currentState();
        // The answer goes to the game's WeChat callback that extends WeixinHandlerActivity (its
        // WXEntryActivity is the share SDK's).
        req.options = new SendAuth.Options();
        req.options.callbackClassName = activity.getPackageName() + ".wxapi.WXPayEntryActivity";

        return api.sendReq(req);
    }

    @Override
    public String getAuthAction() {
        return AUTH_ACTION;
    }

    @Override
    public String getEventName() {
        return StatsTracker.LookupKeys.keyTwo;
    }
}
