// Stand-in for the Weibo SDK (not on Maven Central): authorize opens the Weibo app (com.sina.weibo) for a result
// when it is installed, else answers an error; the app's result extras (uid, access_token) become the token.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

public class WBAPIFactory {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    public static IWBAPI createWBAPI(Activity activity) {
        return new IWBAPI() {
            private AuthInfo authInfo;
            private WbAuthListener listener;

            @Override
            public void registerApp(Context context, AuthInfo info) {
                authInfo = info;
            }

            @Override
            public void authorize(Activity activity, WbAuthListener authListener) {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WEIBO_PACKAGE);
                if (authInfo == null || intent == null) {
                    authListener.onError(new UiError(-1, "Weibo is not available", null));
                    return;
                }
                listener = authListener;
                intent.putExtra("appKey", authInfo.getAppKey());
                intent.putExtra("redirectUri", authInfo.getRedirectUrl());
                activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
            }

            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
                    return;
                }
                WbAuthListener authListener = listener;
                listener = null;
                if (resultCode != Activity.RESULT_OK) {
                    authListener.onCancel();
                    return;
                }
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(data == null ? null : data.getExtras());
                if (token == null) {
                    authListener.onError(new UiError(-2, "no token", null));
                } else {
                    authListener.onComplete(token);
                }
            }
        };
    }
}
