package com.netease.mpay;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.netease.mpay.auth.AuthResult;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.SimpleLoginTask;
import com.netease.mpay.widget.StatsTracker;

/**
 * DouYin app login through the shared app-auth flow; the code DouYin sends back to
 * DouYinHandlerActivity is exchanged on the server by SimpleLoginTask.
 */
public class DouYinLogin extends AbstractApiAuthLogin {
    /** The action DouYinHandlerActivity broadcasts the auth result under. */
    static final String AUTH_ACTION = "com.netease.mpay.auth.DouYinAuthBroadCast";

    public DouYinLogin(FragmentActivity con) {
        super(con);
    }

    @Override
    public void handleAuthCode(String authCode, BaseLoginTask.LoginCallback callback) {
        new SimpleLoginTask(activity, ((AuthCallbackIntent) params).getAppId(), ((AuthCallbackIntent) params).getChannel(), ((AuthCallbackIntent) params).toAuthParams(), authCode, callback).execute();
    }

    @Override
    public boolean canSendAuthRequest() {
        return sendAuthRequest(activity);
    }

    /** Asks the DouYin app for an auth code; false when the request could not be sent to it. */
    static boolean sendAuthRequest(Activity activity) {
        // value 21 holds the DouYin client key, read as DouYinHandlerActivity reads it
        DouYinOpenApiFactory.init(new DouYinOpenConfig(SdkSupportUtils.getStringValue(activity, 21)));

        Authorization.Request req = new Authorization.Request();
        req.scope = "user_info";
        // DouYinHandlerActivity checks the answer's state with StateVerifier.
        req.state = new AuthResult.StateVerifier(activity).currentState();

        return DouYinOpenApiFactory.create(activity).authorize(req);
    }

    @Override
    public String getAuthAction() {
        return AUTH_ACTION;
    }

    @Override
    public String getEventName() {
        return StatsTracker.LookupKeys.keySeven;
    }
}
