/*
 * Sends an authorization request that a subclass implements, then waits for its result as an
 * in-process local broadcast and turns that result into either a credentials result or a reload
 * fallback, dispatched through the request parameters. A three-step state moves from LOADING on
 * create, to APPLY_AUTH once the request is sent, to AUTH_DONE once an outcome is chosen. The
 * receiver and a 2000 ms timeout both check this state, so whichever reaches AUTH_DONE first wins.
 * The receiver is registered only after a successful send and is removed through stopListening.
 */
package com.netease.mpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.auth.AuthResult;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.GetCredentialsResult;
import com.netease.mpay.intent.GetCredentialsParams;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.widget.StatsTracker;

public abstract class BaseCredentialsActivity extends BaseLoginActivity {

    /**
     * Only ever set forward: LOADING, then APPLY_AUTH, then AUTH_DONE. AUTH_DONE blocks a second
     * dispatch from the receiver or the timeout.
     */
    private AuthState authState;

    /**
     * Non-null only between registration in startAuthRequest and stopListening.
     */
    private AuthResultReceiver authReceiver;

    private enum AuthState {
        LOADING,
        APPLY_AUTH,
        AUTH_DONE
    }

    public BaseCredentialsActivity(FragmentActivity activity) {
        super(activity);
    }

    protected GetCredentialsParams createArgs(Intent intent) {
        return new GetCredentialsParams(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is not sent here but on the first focus gain.
        authState = AuthState.LOADING;
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        // If sendAuthRequest fails, the state stays LOADING, so a later focus gain sends the
        // request again.
        if (hasFocus && AuthState.LOADING == authState) {
            startAuthRequest();
        } else if (hasFocus && AuthState.APPLY_AUTH == authState) {
            // 授权申请后重新获得焦点，超时仍未收到结果则回调失败
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-checked after the delay because the receiver may have finished meanwhile.
                    // For example, a result at 1500 ms sets AUTH_DONE, so this runnable does
                    // nothing at 2000 ms.
                    if (AuthState.APPLY_AUTH == authState) {
                        Logger2.log("onWindowFocusChanged : time out, return game fail callback");
                        StatsTracker.logError(activity, "APIGetCredentialsActivity : onWindowFocusChanged : time out, return game fail callback");
                        // The receiver stays registered here, so a late broadcast lands in its
                        // AUTH_DONE branch and is ignored.
                        authState = AuthState.AUTH_DONE;
                        ((GetCredentialsParams) params).dispatchResult(activity, new ReloadIntent());
                    }
                }
            }, 2000);
        }
    }

    private void startAuthRequest() {
        if (sendAuthRequest()) {
            Logger2.log("APIGetCredentialsActivity : sendReq succeed");
            // Task id and callback are recorded in AuthResult before listening starts;
            // stopListening later clears them through AuthResult.reset.
            AuthResult.recordTaskId(activity);
            AuthResult.setCallback(params);

            authState = AuthState.APPLY_AUTH;
            authReceiver = new AuthResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getAuthAction());

            // LocalBroadcastManager delivers only broadcasts sent inside this process, so the
            // result must be sent locally with the action from getAuthAction.
            LocalBroadcastManager.getInstance(activity).registerReceiver(authReceiver, filter);
        } else {
            Logger2.log("APIGetCredentialsActivity : sendReq failed, and finish the activity");
            StatsTracker.logError(activity, "APIGetCredentialsActivity : sendReq failed, and finish the activity");
            ((GetCredentialsParams) params).dispatchResult(activity, new ReloadIntent());
        }
    }

    /**
     * Must return true only when the request was actually handed off, since true moves the state
     * to APPLY_AUTH and starts listening.
     */
    public abstract boolean sendAuthRequest();

    /**
     * Casts to GetCredentialsParams elsewhere rely on createArgs returning that type.
     */
    protected BaseIntentParams buildParams(Intent intent) {
        return createArgs(intent);
    }

    /**
     * Used as the only action in the receiver's filter, so it must match the action the result is
     * broadcast under.
     */
    public abstract String getAuthAction();

    private class AuthResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.log("GetCredentialsReceiver : onReceive");
            // The check and set happen together under the outer instance's lock, so only one
            // delivery gets past AUTH_DONE.
            synchronized (BaseCredentialsActivity.this) {
                if (AuthState.AUTH_DONE == authState) {
                    Logger2.log("GetCredentialsReceiver : onReceive done, ignore this callback");
                    StatsTracker.logError(activity, "APIGetCredentialsActivity : GetCredentialsReceiver : onReceive done, ignore this callback");
                    return;
                } else {//init or auth apply
                    Logger2.log("GetCredentialsReceiver : onReceive process, set auth done");
                    authState = AuthState.AUTH_DONE;
                }
            }
            // Unregisters before parsing, so no further broadcast reaches this receiver even if
            // parsing fails.
            stopListening();
            try {
                // An error result throws AuthException. That path dispatches ReloadIntent at once,
                // without the one-second delay.
                final String content = AuthResult.parseContent(intent);
                // 延迟 1 秒后再回调获取成功
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The account manager is applied only when one is configured; the result
                        // is dispatched either way.
                        if (null != ServerConfig.accountManager) {
                            ServerConfig.accountManager.applyToContext(activity);
                        }
                        Logger2.log("APIGetCredentialsActivity : get credentials success");
                        ((GetCredentialsParams) params).dispatchResult(activity, new GetCredentialsResult(content));
                    }
                }, 1000);
            } catch (AuthResult.AuthException e) {
                Logger2.log("APIGetCredentialsActivity : onError - " + e.getContent());
                StatsTracker.logError(activity, "APIGetCredentialsActivity : GetCredentialsReceiver : onReceive onError - " + e.getContent());
                ((GetCredentialsParams) params).dispatchResult(activity, new ReloadIntent());
            }
        }
    }

    /**
     * Idempotent: returns at once when no receiver is registered, so onResume, onDestroy and
     * onReceive can all call it.
     */
    private void stopListening() {
        if (authReceiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(authReceiver);
        authReceiver = null;
        AuthResult.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is only dropped on resume once the request is finished, so a result that
        // arrives shortly after the user comes back is still delivered through this receiver.
        if (AuthState.AUTH_DONE == authState) {
            stopListening();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver whatever the state, covering destruction while still in
        // APPLY_AUTH.
        stopListening();
    }
}
