/*
 * Runs a login that asks an outside party for authorization and then waits for the answer to come
 * back as a local broadcast. The `state` field moves from LOADING (set in onCreate) to APPLY_AUTH
 * once the request goes out, and then to AUTH_DONE when a result or a timeout ends the wait. The
 * first window-focus gain in LOADING sends the request. A later focus gain in APPLY_AUTH starts a
 * 2-second timer that reports a cancel if no broadcast has come. A received code is parsed, handed
 * to the subclass's handleAuthCode after a delay, and errors offer retry or return.
 */
package com.netease.mpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.auth.AuthResult;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.StatsTracker;

public abstract class AbstractApiAuthLogin extends BaseLoginActivity {

    /**
     * Phases of one authorization attempt; AUTH_DONE makes both the receiver and the timeout
     * runnable ignore any later event, so only one result is handled.
     */
    private enum AuthState {
        LOADING,
        APPLY_AUTH,
        AUTH_DONE
    }

    /**
     * Registered only between a successful sendAuthRequest and clearAuthReceiver, listening for
     * the subclass's getAuthAction broadcast.
     */
    private class AuthReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.log("AuthReceiver : onReceive");
            // The check and set happen together under the outer instance's lock, so a second
            // broadcast that arrives after the first cannot pass the AUTH_DONE check again.
            synchronized (AbstractApiAuthLogin.this) {
                if (AuthState.AUTH_DONE == state) {
                    Logger2.log("AuthReceiver : onReceive done, ignore this callback");
                    return;
                }
                Logger2.log("AuthReceiver : onReceive process, set auth done");
                state = AuthState.AUTH_DONE;
            }

            // Unregisters right away so no further broadcast reaches this receiver, and resets the
            // shared AuthResult state.
            clearAuthReceiver();

            try {
                // parseContent throws AuthException for a failed result; that skips the "success"
                // stat and goes to onError with the exception's content.
                onAuthCodeReceived(AuthResult.parseContent(intent), new BaseLoginTask.LoginCallback() {
                    @Override
                    public void onSuccess(String deviceId, LoginStateResponse loginStateResponse) {
                        Logger2.log("APIAuthLoginActivity : login success");
                        ((AuthCallbackIntent) AbstractApiAuthLogin.this.params).dispatchResult(AbstractApiAuthLogin.this.activity, new LoginSuccessResult(deviceId, loginStateResponse));
                    }

                    @Override
                    public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
                        onError(message);
                    }
                });

                StatsTracker.reportAppResultSimple(AbstractApiAuthLogin.this.activity, getEventName(), "success");
            } catch (AuthResult.AuthException e) {
                StatsTracker.reportAppResultSimple(AbstractApiAuthLogin.this.activity, getEventName(), "fail");
                onError(e.getContent());
            }
        }
    }

    private AuthReceiver authReceiver;
    /**
     * Null until onCreate sets LOADING; onFocusChanged acts only on LOADING and APPLY_AUTH.
     */
    private AuthState state;

    public AbstractApiAuthLogin(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected BaseIntentParams createArgs(Intent bundle) {
        return createLoginIntent(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        state = AuthState.LOADING;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver if the screen is destroyed while still waiting, so no broadcast
        // is delivered to a dead screen.
        clearAuthReceiver();
    }

    @Override
    public boolean onBackPressedHandled() {
        StatsTracker.reportAppResultSimple(activity, getEventName(), "fail");
        return super.onBackPressedHandled();
    }

    public abstract String getAuthAction();

    public abstract String getEventName();

    public abstract boolean canSendAuthRequest();

    /**
     * The error stat is reported on every call, and again when retried from the dialog. Only when
     * the subclass's canSendAuthRequest returns true is the attempt taken as sent: the task id and
     * callback are stored in AuthResult and the receiver is registered. Otherwise a CancelResult
     * is dispatched.
     */
    private void sendAuthRequest() {
        StatsTracker.reportError(activity, getEventName());
        if (canSendAuthRequest()) {
            Logger2.log("APIAuthLoginActivity : sendReq succeed");
            AuthResult.recordTaskId(this.activity);
            AuthResult.setCallback(this.params);

            // Set before registering so that the next focus gain, for example when the user comes
            // back from the other app, starts the timeout check.
            state = AuthState.APPLY_AUTH;

            authReceiver = new AuthReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getAuthAction());
            LocalBroadcastManager.getInstance(activity).registerReceiver(authReceiver, filter);
        } else {
            Logger2.log("APIAuthLoginActivity : sendReq failed, and finish the activity");
            StatsTracker.reportAppResultSimple(this.activity, getEventName(), "fail");
            ((AuthCallbackIntent) this.params).dispatchResult(this.activity, new CancelResult());
        }
    }

    private void clearAuthReceiver() {
        if (authReceiver == null) {
            return;
        }

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(authReceiver);
        authReceiver = null;

        // Runs only when a receiver was registered, so an early return leaves AuthResult
        // untouched.
        AuthResult.reset();
    }

    protected AuthCallbackIntent createLoginIntent(Intent intent) {
        return new AuthCallbackIntent(intent);
    }

    public abstract void handleAuthCode(String authCode, BaseLoginTask.LoginCallback cb);

    private void onAuthCodeReceived(final String authCode, final BaseLoginTask.LoginCallback cb) {

        Logger2.log("onReceiveAuthCode");

        // Waits 1000 ms on a Handler before applying the account manager's settings to the
        // activity and calling handleAuthCode with the same callback.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (ServerConfig.accountManager != null) {
                    ServerConfig.accountManager.applyToContext(AbstractApiAuthLogin.this.activity);
                }
                handleAuthCode(authCode, cb);
            }
        }, 1000);
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);

        // Focus gains in AUTH_DONE or null state do nothing, and focus losses are ignored in every
        // state.
        if (hasFocus && AuthState.LOADING == state) {
            sendAuthRequest();
        } else if (hasFocus && AuthState.APPLY_AUTH == state) {
            // If a broadcast arrives within 2000 ms it sets AUTH_DONE first and the runnable does
            // nothing; otherwise a CancelResult is dispatched. The state is not reset to LOADING
            // here, so a later focus gain does not resend.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (AuthState.APPLY_AUTH == state) {
                        Logger2.log("onWindowFocusChanged : time out, return game fail callback");

                        state = AuthState.AUTH_DONE;
                        ((AuthCallbackIntent) AbstractApiAuthLogin.this.params).dispatchResult(AbstractApiAuthLogin.this.activity, new CancelResult());
                    }
                }
            }, 2000);
        }
    }

    protected void onError(final String errorMsg) {
        Logger2.log("APIAuthLoginActivity : onError - " + errorMsg);

        // An empty or null message is treated as a cancel with no dialog.
        if (TextUtils.isEmpty(errorMsg)) {
            ((AuthCallbackIntent) params).dispatchResult(activity, new CancelResult());
        } else {
            // After 500 ms a dialog that cannot be dismissed offers retry, which calls
            // sendAuthRequest again, or return, which dispatches a CancelResult.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    new Alerters(activity).createDialog(errorMsg, activity.getString(R.string.netease_mpay__retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendAuthRequest();
                                }
                            }, activity.getString(R.string.netease_mpay__return), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((AuthCallbackIntent) params).dispatchResult(activity, new CancelResult());
                                }
                            }, false);
                }
            }, 500);
        }
    }
}
