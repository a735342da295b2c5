/*
 * Obtains an Alipay account authorization code and hands it back through
 * GetCredentialsParams.dispatchResult. onCreate reads an app id from SdkSupportUtils. If the id is
 * empty, a ReloadIntent is dispatched at once; otherwise startAuth runs OpenAuthTask with an auth
 * URL and a neteasempay callback scheme. authState moves from LOADING to APPLY_AUTH to AUTH_DONE,
 * and both the SDK callback and a focus-driven timeout set AUTH_DONE and dispatch a result. When
 * the window regains focus while the state is still APPLY_AUTH, a 2000 ms check dispatches
 * ReloadIntent if no callback has arrived by then.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.mpay.intent.GetCredentialsResult;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.GetCredentialsParams;
import com.netease.mpay.intent.ReloadIntent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AlipayVerifyActivity extends BaseLoginActivity {
    /**
     * LOADING is set before startAuth runs, APPLY_AUTH after the auth task is started, and
     * AUTH_DONE once a result has been dispatched.
     */
    private enum AuthState {
        LOADING,
        APPLY_AUTH,
        AUTH_DONE,
    }

    /**
     * The focus timeout reads this field to tell whether the SDK callback has already answered.
     */
    private AuthState authState;
    private Timer checkTimer;

    private String appId = "";

    private final OpenAuthTask.Callback authCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int resultCode, String resultInfo, Bundle bundle) {
            // Setting AUTH_DONE first stops a pending focus check from dispatching a second
            // result.
            authState = AuthState.AUTH_DONE;
            Logger2.debug("AlipayVerify2: " + String.format("结果码: %s\n结果信息: %s\n结果数据: %s", resultCode, resultInfo, bundleToString(bundle)));
            // Only result code 9000 with a bundle that holds a non-empty auth_code yields
            // GetCredentialsResult. Every other case ends with ReloadIntent.
            if (resultCode != 9000) {
                ((GetCredentialsParams)params).dispatchResult(activity, new ReloadIntent());
            } else if (bundle == null) {
                ((GetCredentialsParams)params).dispatchResult(activity, new ReloadIntent());
            } else {
                String authCode = bundle.getString("auth_code");
                if (!TextUtils.isEmpty(authCode)) {
                    ((GetCredentialsParams)params).dispatchResult(activity, new GetCredentialsResult(authCode));
                } else {
                    ((GetCredentialsParams)params).dispatchResult(activity, new ReloadIntent());
                }
            }
        }
    };

    /**
     * Returns the text "null" for a null bundle; otherwise it returns one key=>value line per key.
     */
    private static String bundleToString(Bundle bundle) {
        if (null == bundle)
            return "null";

        StringBuilder sb = new StringBuilder();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            // the authorization code is a credential and is masked in the log text
            Object value = "auth_code".equals(key) ? "***" : bundle.get(key);
            sb.append(key).append("=>").append(value).append("\n");
        }
        return sb.toString();
    }

    protected GetCredentialsParams createIntentWrapper(Intent intent) {
        return new GetCredentialsParams(intent);
    }

    public void startAuth() {
        // This local map shadows the params field, and only its url entry is passed to the SDK.
        Map<String, String> params = new HashMap<>();
        params.put("url", String.format("https://authweb.alipay.com/auth?auth_type=%s&app_id=%s&scope=%s&state=%s",
                "PURE_OAUTH_SDK", appId, "auth_user", "init"));

        // The callback scheme ends with the game id returned by MpayRouter.
        String scheme = String.format("neteasempay://alpverify/%s", MpayRouter.getJfGameId(activity));
        Logger2.debug("AlipayVerify2: scheme = " + scheme);
        new OpenAuthTask(activity).execute(
                scheme, OpenAuthTask.BizType.AccountAuth,
                params, authCallback, false);

        authState = AuthState.APPLY_AUTH;
    }

    public AlipayVerifyActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);

        // This local shadows the appId field. The value is stored in the field only when it is
        // non-empty.
        String appId = SdkSupportUtils.getStringValue(activity, 20001);
        if (TextUtils.isEmpty(appId)) {
            ((GetCredentialsParams)params).dispatchResult(activity, new ReloadIntent());
        } else {
            authState = AuthState.LOADING;
            this.appId = appId;
            startAuth();
        }
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createIntentWrapper(intent);
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        Logger2.debug("AlipayVerify2: onWindowFocusChanged : " + hasFocus + " " + authState);
        // Regaining focus in APPLY_AUTH arms a fresh 2000 ms check and cancels any earlier one.
        // Losing focus, or gaining it in any other state, cancels a pending check.
        if (hasFocus && AuthState.APPLY_AUTH == authState) {
            Logger2.debug("AlipayVerify2: schedule for checking");
            if (checkTimer != null) {
                checkTimer.cancel();
            }
            final Timer timer = new Timer();
            checkTimer = timer;
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // Clears the field only if no newer timer has replaced this one, so a later
                    // check is not lost.
                    if (checkTimer == timer) {
                        checkTimer = null;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.debug("AlipayVerify2: checking, waiting = " + String.valueOf(authState));
                            // If the SDK callback arrived during the 2000 ms, the state is
                            // AUTH_DONE and nothing is dispatched. Otherwise the flow ends with
                            // ReloadIntent.
                            if (AuthState.APPLY_AUTH == AlipayVerifyActivity.this.authState) {
                                Logger2.debug("AlipayVerify2: onWindowFocusChanged : time out, return game fail callback");
                                authState = AuthState.AUTH_DONE;
                                ((GetCredentialsParams)params).dispatchResult(activity, new ReloadIntent());
                            }
                        }
                    });
                }
            }, 2000);
        } else if (checkTimer != null) {
            Logger2.debug("AlipayVerify2: scheduled checking cancelled");
            checkTimer.cancel();
            checkTimer = null;
        }
    }
}
