/*
 * Runs Weibo OAuth as a login activity. onCreate registers the app with the Weibo SDK, using the
 * config stored under key 3 in SdkSupportUtils. It then posts authorize to the main looper: the
 * first auth in the process waits 500 ms, later ones wait 0. The class is itself the
 * WbAuthListener. A token starts a WeiboLoginTask, whose success dispatches a LoginSuccessResult
 * and whose failure offers retry or return. A cancel or an SDK error dispatches a CancelResult.
 * onActivityResult forwards each result to the SDK so it can finish authorization.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.auth.WeiboAuthConfig;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.WeiboLoginTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.StatsTracker;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

public class WeiboAuthHandler extends BaseLoginActivity implements WbAuthListener {
    /**
     * Stays null if createWBAPI throws, in which case activity results are not forwarded.
     */
    private IWBAPI wbApi;
    /**
     * Static, so it is shared by every instance in the process; only the first onCreate gets the
     * delay.
     */
    private static boolean firstAuth = true;

    public WeiboAuthHandler(FragmentActivity activity) {
        super(activity);
    }

    /**
     * A failure shows an alert and is then reported to the caller as a cancellation, the same
     * result a user cancel gives.
     */
    private void reportLoginFailure() {
        new Alerters(activity).showAlerter(
                PluginHelper.getString(activity, R.string.netease_mpay__login_failed)
        );
        ((AuthCallbackIntent) params).dispatchResult(activity, new CancelResult());
    }

    protected AuthCallbackIntent createParams(Intent args) {
        return new AuthCallbackIntent(args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler resultHandler) {
        super.onActivityResult(requestCode, resultCode, data, resultHandler);
        // The parent handles the result first; the SDK then gets the same request code, result
        // code and data.
        if (wbApi != null) {
            wbApi.authorizeCallback(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = activity.getBaseContext();
        // A null config makes config.appKey throw inside the try below, which ends in
        // reportLoginFailure.
        WeiboAuthConfig config = (WeiboAuthConfig) SdkSupportUtils.getValue(activity, 3);
        try {
            wbApi = WBAPIFactory.createWBAPI(activity);
            wbApi.registerApp(context, new AuthInfo(context, config.appKey, config.redirectUrl, null));
            // For example, the first onCreate schedules authorize after 500 ms and flips the flag,
            // so any later instance schedules it after 0 ms.
            long delayMillis = WeiboAuthHandler.firstAuth ? 500 : 0;
            WeiboAuthHandler.firstAuth = false;
            Logger2.log("delayMillis: " + delayMillis);
            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Errors thrown when authorize runs later are caught here, because the
                    // surrounding try has already finished.
                    try {
                        wbApi.authorize(activity, WeiboAuthHandler.this);
                        StatsTracker.reportError(activity, StatsTracker.LookupKeys.keyFour);
                    } catch (Exception e) {
                        Logger2.log(e);
                        reportLoginFailure();
                    }
                }
            }, delayMillis);
        } catch (Exception | Error e) {
            Logger2.log(e);
            reportLoginFailure();
        }
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createParams(intent);
    }

    @Override
    public void onCancel() {
        ((AuthCallbackIntent) params).dispatchResult(activity, new CancelResult());
        StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keyFour, "cancel");
    }

    @Override
    public void onComplete(Oauth2AccessToken token) {
        // The SDK token and the intent's auth parameters go to the login task; this callback
        // decides the result sent to the caller.
        WeiboLoginTask task = new WeiboLoginTask(activity, ((AuthCallbackIntent) params).getAppId(),
                ((AuthCallbackIntent) params).getChannel(),
                ((AuthCallbackIntent) params).toAuthParams(), token, new BaseLoginTask.LoginCallback() {
            @Override
            public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
                new Alerters(activity).createDialog(
                        message,
                        PluginHelper.getString(activity, R.string.netease_mpay__retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry runs authorize again with this listener, so a new token
                                // comes back through onComplete.
                                wbApi.authorize(activity, WeiboAuthHandler.this);
                            }
                        },
                        PluginHelper.getString(activity, R.string.netease_mpay__return),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((AuthCallbackIntent) params).dispatchResult(activity, new CancelResult());
                            }
                        }, false
                );
            }

            @Override
            public void onSuccess(String hostName, LoginStateResponse stateResponse) {
                ((AuthCallbackIntent) params).dispatchResult(activity, new LoginSuccessResult(hostName, stateResponse));
            }
        });

        task.execute();
        // "success" is recorded once the token arrives and the task has started, whatever the
        // task's later outcome.
        StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keyFour, "success");
    }

    @Override
    public void onError(UiError error) {
        reportLoginFailure();
        // An SDK error is reported to the caller as a cancellation and recorded as "fail".
        StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keyFour, "fail");
    }
}
