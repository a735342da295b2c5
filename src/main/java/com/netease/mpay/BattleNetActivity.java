/*
 * Runs a Battle.net sign-in through the MobileAuth SDK and trades the resulting token for an mpay
 * login. The static init configures MobileAuth once from a JSON config and sets the shared
 * initialized flag. onCreate then checks that flag, registers a listener on a fresh
 * CallbackManager and starts the flow. Activity results pass through that manager to reach the
 * listener. A successful authentication hands its token and account id to submitAuth, which runs
 * MobileLoginTask and dispatches either a LoginSuccessResult or a CancelResult.
 */
package com.netease.mpay;

import com.netease.mpay.task.base.ResultCallback2;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.blizzard.mobile.auth.AuthenticationFlowListener;
import com.blizzard.mobile.auth.CallbackManager;
import com.blizzard.mobile.auth.MobileAuth;
import com.blizzard.mobile.auth.MobileAuthConfig;
import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.environment.Environment;
import com.blizzard.mobile.auth.environment.EnvironmentType;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.MobileLoginTask;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.StatsTracker;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen for the Battle.net channel; usable only after init has set the static initialized
 * flag, otherwise onCreate finishes with a cancel at once.
 */
public class BattleNetActivity extends BaseLoginActivity {
    /**
     * Volatile because init and onCreate may run on different threads; once set true, no shown
     * code clears it.
     */
    private static volatile boolean initialized = false;

    private CallbackManager callbackManager;

    public static void init(Context context, String battleNetConfig) {

        // If the SDK check fails, init returns without setting the flag, so every later onCreate
        // cancels at once.
        if (!SdkSupportUtils.isSdkInstalled(context, 18)) {
            Log.d("MpayDebug", "BattleNet: sdk not installed");
            return;
        }

        // A config of exactly "0" marks the channel ready without calling MobileAuth.init at all.
        if ("0".equals(battleNetConfig)) {
            Log.d("MpayDebug", "BattleNet: battleNetConfig equals \"0\", direct initialized");
            initialized = true;
            return;
        }

        try {
            JSONObject appConfig = new JSONObject(battleNetConfig);
            JSONArray regions = appConfig.getJSONArray("regions");
            // An empty regions array returns quietly and leaves the flag false.
            if (regions.length() <= 0) {
                return;
            }

            // Only the first region is read, and any further entries are ignored; getString throws
            // JSONException if tassadarURL, accountCreationURL or regionId is missing.
            JSONObject hostRegion = regions.getJSONObject(0);

            Environment environment = new Environment.Builder()
                    .setLoginUrl(hostRegion.getString("tassadarURL"))
                    .setAccountCreationUrl(hostRegion.getString("accountCreationURL"))
                    .setEnvironmentType(
                            EnvironmentType.fromString(
                                    hostRegion.getString("regionId")))
                    .build();

            MobileAuthConfig.Builder configBuilder
                    = new MobileAuthConfig.Builder()
                    .setAppId(appConfig.getString("appID"))
                    .setEnvironment(environment)
                    .setCustomUrlScheme(appConfig.getString("urlScheme"));

            // optString yields an empty string when buildID is absent, so the build id is set only
            // when the config provides one.
            String battleNetBuildId = hostRegion.optString("buildID");
            if (!TextUtils.isEmpty(battleNetBuildId)) {
                configBuilder.setBuildId(battleNetBuildId);
            }
            MobileAuthConfig authConfig = configBuilder.build();

            MobileAuth.getInstance().init(context, authConfig);

            // The flag is set only after MobileAuth.init returns without throwing.
            initialized = true;
        } catch (JSONException e) {
            Log.d("MpayDebug", e.getMessage());
        } catch (RuntimeException e) {
            Log.d("MpayDebug", e.getMessage());
        }
    }

    public BattleNetActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Sends the Battle.net token, together with the app id, channel and auth params taken from the
     * launching intent, to the login task; accountId is attached through withToken.
     */
    private void submitAuth(final String authToken, final String accountId) {
        new MobileLoginTask(activity, ((AuthCallbackIntent) params).getAppId(), ((AuthCallbackIntent) params).getChannel(), ((AuthCallbackIntent) params).toAuthParams(), authToken, new BaseLoginTask.LoginCallback() {
            @Override
            public void onFailure(ResultCallback2.ErrorCode error, String message) {

                // A failure with no message is treated as a cancel, with no dialog.
                if (TextUtils.isEmpty(message)) {
                    ((AuthCallbackIntent) params).dispatchResult(activity, new CancelResult());
                    return;
                }

                Alerters alerters = new Alerters(activity);
                alerters.createDialog(message,
                        activity.getString(R.string.netease_mpay__retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry calls submitAuth again with the same token and account id,
                                // so each failure shows a new dialog until the user chooses return
                                // or the login succeeds.
                                submitAuth(authToken, accountId);
                            }
                        },
                        activity.getString(R.string.netease_mpay__return),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((AuthCallbackIntent) params).dispatchResult(activity, new CancelResult());
                            }
                        }, false);
            }

            @Override
            public void onSuccess(String userId, LoginStateResponse loginState) {

                ((AuthCallbackIntent) params).dispatchResult(activity, new LoginSuccessResult(userId, loginState));
            }
        }).withToken(accountId).execute();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private void startAuthFlow() {
        // The SDK flow is started on the proxy's origin activity; when activity is not a
        // PluginActivityProxy, no flow is started here.
        if (activity instanceof PluginActivityProxy) {
            Activity originActivity = ((PluginActivityProxy) activity).getOriginActivity();
            MobileAuth.getInstance().startAuthenticationFlow(originActivity);
        }
        // This report runs on every call, whether or not the flow was started.
        StatsTracker.reportError(activity, StatsTracker.LookupKeys.keyEleven);
    }

    protected AuthCallbackIntent buildIntentParams(Intent i) {
        return new AuthCallbackIntent(i);
    }

    @Override
    protected BaseIntentParams createArgs(Intent i) {
        return buildIntentParams(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler result) {
        // The CallbackManager gets the first chance at each result, and only results it does not
        // consume go to the base handler. It must already exist, which onCreate ensures before
        // starting the flow.
        if (!callbackManager.onActivityResult(requestCode, resultCode, data)) {
            super.onResult(result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If init has not succeeded, the activity finishes with a cancel before any SDK call.
        if (!initialized) {
            Logger2.log("BattleNet not initialized");
            new CancelResult().finishWithResult(activity);
            return;
        }

        // A new manager is created per onCreate and registered before startAuthFlow, so the
        // listener is in place before any result can arrive.
        callbackManager = CallbackManager.Factory.create();
        MobileAuth.getInstance().registerAuthFlowListener(callbackManager, new AuthenticationFlowListener() {
            @Override
            public void onAuthenticated(BlzAccount blzAccount) {
                Logger2.log("BattleNet onSuccess: " + blzAccount.toString());

                String authToken = blzAccount.getAuthToken();
                String accountId = blzAccount.getAccountId();

                // Both values must be non-empty; if either is empty, the login ends as a cancel
                // and an error with code -999 is reported instead of calling the server.
                if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(accountId)) {
                    submitAuth(authToken, accountId);
                    StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keyEleven, "success");
                } else {
                    new CancelResult().finishWithResult(activity);
                    StatsTracker.reportAppResult(activity, StatsTracker.LookupKeys.keyEleven, "error", -999, "authToken or accountId empty!");
                }
            }

            @Override
            public void onCancel() {
                Logger2.log("BattleNet onCancel");
                // User cancellation and SDK errors both end the activity with the same
                // CancelResult and differ only in what is reported.
                new CancelResult().finishWithResult(activity);
                StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keyEleven, "cancel");
            }

            @Override
            public void onError(BlzMobileAuthError blzMobileAuthError) {
                Logger2.log("BattleNet onError: " + blzMobileAuthError.getCode() + " " + blzMobileAuthError.getMessage());
                new CancelResult().finishWithResult(activity);
                StatsTracker.reportAppResult(activity, StatsTracker.LookupKeys.keyEleven, "error", blzMobileAuthError.getCode(), blzMobileAuthError.toString());
            }
        });

        startAuthFlow();
    }
}
