// Stand-in for the Douyin open SDK (not on Maven Central): asks the Douyin app to authorize the game's client key and reads its answer.
// The answer is what the Douyin app puts in the callback intent (extras "douyin_type", "douyin_error_code",
// "douyin_auth_code", "douyin_state") and hands it on.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    public static final String EXTRA_TYPE = "douyin_type";
    public static final String EXTRA_ERROR_CODE = "douyin_error_code";
    public static final String EXTRA_AUTH_CODE = "douyin_auth_code";
    public static final String EXTRA_STATE = "douyin_state";
    public static final String EXTRA_CLIENT_KEY = "douyin_client_key";
    public static final String EXTRA_SCOPE = "douyin_scope";
    /** The game's activity the Douyin app answers to. */
    public static final String EXTRA_CALLER_ENTRY = "douyin_caller_entry";
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_AUTHORIZE = DOUYIN_PACKAGE + ".action.AUTHORIZE";

    private static DouYinOpenConfig config;

    public static boolean init(DouYinOpenConfig openConfig) {
        config = openConfig;
        return openConfig != null;
    }

    public static DouYinOpenApi create(final Activity activity) {
        return new DouYinOpenApi() {
            @Override
            public boolean authorize(Authorization.Request request) {
                if (config == null || config.clientKey == null || request == null) {
                    return false;
                }
                try {
                    activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                activity.startActivity(new Intent(ACTION_AUTHORIZE).setPackage(DOUYIN_PACKAGE)
                        .putExtra(EXTRA_CLIENT_KEY, config.clientKey)
                        .putExtra(EXTRA_SCOPE, request.scope)
                        .putExtra(EXTRA_STATE, request.state)
                        .putExtra(EXTRA_CALLER_ENTRY, activity.getPackageName() + ".douyinapi.DouYinEntryActivity"));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (handler == null) {
                    return false;
                }
                if (extras == null || extras.getInt(EXTRA_TYPE, -1) != Authorization.TYPE) {
                    handler.onErrorIntent(intent);
                    return false;
                }
                Authorization.Response response = new Authorization.Response();
                response.errorCode = extras.getInt(EXTRA_ERROR_CODE, -1);
                response.authCode = extras.getString(EXTRA_AUTH_CODE);
                response.state = extras.getString(EXTRA_STATE);
                handler.onResp(response);
                return true;
            }
        };
    }
}
