// Stand-in for the Douyin open SDK (not on Maven Central): reads the answer the Douyin app puts in the callback
// intent (extras "douyin_type", "douyin_error_code", "douyin_auth_code", "douyin_state") and hands it on.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    public static final String EXTRA_TYPE = "douyin_type";
    public static final String EXTRA_ERROR_CODE = "douyin_error_code";
    public static final String EXTRA_AUTH_CODE = "douyin_auth_code";
    public static final String EXTRA_STATE = "douyin_state";

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi() {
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
