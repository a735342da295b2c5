// Stand-in for the Weibo SDK (not on Maven Central): authorize opens the Weibo app (com.sina.weibo) for a result
// when it is installed, else answers an error; the app's result extras (uid, access_token) become the token. Weibo's service: the
// tokens it issued to its users (issueToken, what its app hands back), which a game's server checks.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WBAPIFactory {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    /** The access tokens Weibo issued, with the user (uid) each was issued to. */
    private static final Map<String, String> tokens = new HashMap<>();

    /** A test's own call, as Weibo's service: a new access token of its user, which the Weibo app hands back. */
    public static String issueToken(String uid) {
        String token = "wb-" + UUID.randomUUID();
        synchronized (tokens) {
            tokens.put(token, uid);
        }
        return token;
    }

    /** Weibo's service, asked by the game's server: whether the access token was issued to the user. */
    public static boolean isIssued(String uid, String token) {
        synchronized (tokens) {
            return uid != null && uid.equals(tokens.get(token));
        }
    }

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
