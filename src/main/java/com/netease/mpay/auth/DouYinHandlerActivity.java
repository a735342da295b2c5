/*
 * Receives the Douyin open SDK's callback intent and reports the login outcome. onCreate applies
 * the account context settings and reads the client key through SdkSupportUtils. If there is a
 * key, it lets the SDK parse the launching intent, which calls back onResp or onErrorIntent on
 * this activity. Each reported outcome goes out as an AuthResult under the DouYin broadcast
 * action, which also finishes the activity.
 */
package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.ServerConfig;

public class DouYinHandlerActivity extends Activity implements IApiEventHandler {
    private DouYinOpenApi openApi;
    private Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.debug("DouYinHandlerActivity onCreate");
        super.onCreate(savedInstanceState);

        if (ServerConfig.accountManager != null) {
            ServerConfig.accountManager.applyToContext(this);
        }
        resources = getResources();
        // Stays null if the lookup throws, which then takes the failure branch below just like an
        // empty key.
        String clientKey = null;
        try {
            clientKey = (String) (SdkSupportUtils.getValue(this, 21));
        } catch (Exception e) {
            Logger2.logException(e);
        }
        // Without a key the SDK is never created, so failure (1 is RESULT_FAIL) is broadcast at
        // once.
        if (TextUtils.isEmpty(clientKey)) {
            new AuthResult(1, resources.getString(R.string.netease_mpay__login_failed))
                    .broadcastFinish(this, "com.netease.mpay.auth.DouYinAuthBroadCast");
        } else {
            openApi = DouYinOpenApiFactory.create(this);
            openApi.handleIntent(getIntent(), this);
        }

    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger2.debug("DouYinAuth onResp");
        // Responses of any other type broadcast nothing and leave the activity open.
        try {
            // 2 is the authorization response type
            if (baseResp.getType() == 2) {
                // A response of this type that is not an Authorization.Response throws
                // ClassCastException, which the catch turns into a failure broadcast.
                Authorization.Response resp = (Authorization.Response) baseResp;
                // A state that matches no token from StateVerifier's current or previous window is
                // treated like any other error: the throw jumps to the catch, which broadcasts
                // failure.
                if (!new AuthResult.StateVerifier(this).verify(resp.state)) {
                    throw new Exception();
                }
                // Success needs both the SDK success flag and a non-empty code; the code becomes
                // the broadcast content.
                if (resp.isSuccess() && !TextUtils.isEmpty(resp.authCode)) {
                    new AuthResult(AuthResult.RESULT_SUCCESS, resp.authCode)
                            .broadcastFinish(this, "com.netease.mpay.auth.DouYinAuthBroadCast");
                } else {
                    new AuthResult(AuthResult.RESULT_FAIL, resources.getString(R.string.netease_mpay__login_failed))
                            .broadcastFinish(this, "com.netease.mpay.auth.DouYinAuthBroadCast");
                }
            }
        } catch (Exception e) {
            new AuthResult(AuthResult.RESULT_FAIL, resources.getString(R.string.netease_mpay__login_failed))
                    .broadcastFinish(this, "com.netease.mpay.auth.DouYinAuthBroadCast");
        }
    }

    @Override
    public void onErrorIntent(Intent intent) {
        // resources was set in onCreate before handleIntent ran, so it is available here.
        new AuthResult(AuthResult.RESULT_FAIL, resources.getString(R.string.netease_mpay__login_failed))
                .broadcastFinish(this, "com.netease.mpay.auth.DouYinAuthBroadCast");
    }
}
