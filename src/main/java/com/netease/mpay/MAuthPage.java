/*
 * Runs a third-party authorization through MAuthApi and turns its outcome into a login result for
 * the caller. onCreate sends the request, and the state field then moves from PREPARE to OPENING
 * on resume, and to WAIT_RESULT when the page comes back to the foreground, which arms
 * checkAuthTimeout. The auth listener and the delayed check both end at DONE, and whichever sets
 * it first decides the outcome. A success code is exchanged for a token by loginWithAuthCode, and
 * results reach the caller through dispatchResult on the AuthCallbackIntent held in params.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.mostone.open.sdk.MAuthApi;
import com.mostone.open.sdk.listener.MAuthListener;
import com.mostone.open.sdk.model.BeanMAuth;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.TokenLoginTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;

public class MAuthPage extends BaseLoginActivity {
    public MAuthPage(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Progress of the single auth request started in onCreate; nothing shown here moves the state
     * back out of DONE, so DONE is final.
     */
    private enum AuthState {
        PREPARE, OPENING, WAIT_RESULT, DONE
    }

    /**
     * Current step of the flow, read and written by the lifecycle callbacks, the auth listener and
     * the delayed check.
     */
    private AuthState state;
    /**
     * Last value passed to onVisibilityChanged; it is false until the first report, so
     * checkAuthTimeout does nothing before then.
     */
    private boolean foreground;

    /**
     * Only runs while in the foreground and waiting. The re-check every 1500 ms cancels only if
     * the activity is still alive (isActivityAlive answers true for a finishing or destroyed one)
     * and we are in the foreground; in the background it polls again.
     */
    private void checkAuthTimeout() {
        if (foreground && AuthState.WAIT_RESULT == state) {
            state = AuthState.WAIT_RESULT;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The state is tested again because the listener may have set DONE during the
                    // 1500 ms delay, in which case no cancel is sent.
                    if (AuthState.WAIT_RESULT == state) {
                        // A cancel goes out only when isActivityAlive returns false and the page
                        // is in the foreground; when it returns true, this check ends without
                        // posting another.
                        if (!UiUtils.isActivityAlive(activity)) {
                            if (foreground) {
                                // DONE is set before dispatching, so a response that arrives late
                                // is dropped by the listener's DONE test.
                                state = AuthState.DONE;
                                Logger2.log("quit");
                                ((AuthCallbackIntent) params).dispatchResult(activity, new CancelResult());
                                StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keySix, "fail");
                            } else {
                                checkAuthTimeout();
                            }
                        }
                    }
                }
            }, 1500);
        }
    }

    /**
     * createArgs returns this object, so params holds an AuthCallbackIntent, and every cast of
     * params in this class relies on that.
     */
    protected AuthCallbackIntent createParams(Intent intent) {
        return new AuthCallbackIntent(intent);
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createParams(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);

        // PREPARE is set before sendAuth so that the first onResume can advance it to OPENING.
        state = AuthState.PREPARE;
        final BeanMAuth.Req req = new BeanMAuth.Req();
        MAuthApi.get(activity).sendAuth(req, new MAuthListener() {
            @Override
            public void onResult(BeanMAuth.Resp resp) {
                Logger2.log("onResult", new Object[]{resp});
                // A null response is only logged. The DONE test drops a response that arrives
                // after the delayed check has already cancelled, and setting DONE here stops any
                // pending check from cancelling as well.
                if (resp != null && AuthState.DONE != state) {
                    state = AuthState.DONE;
                    // Code 0 is reported as success, -2 as cancel, and any other code as fail;
                    // only the stats label differs, since every nonzero code dispatches the same
                    // CancelResult below.
                    switch (resp.resCode) {
                        case 0:
                            StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keySix, "success");
                            break;
                        case -2:
                            StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keySix, "cancel");
                            break;
                        default:
                            StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keySix, "fail");
                            break;
                    }
                    if (resp.resCode != 0) {
                        ((AuthCallbackIntent) params).dispatchResult(activity, new CancelResult());
                    } else {
                        loginWithAuthCode(resp.authCode);
                    }
                }
            }
        });
        // The report runs right after the request is handed to sendAuth, before any result can
        // arrive.
        StatsTracker.reportError(activity, StatsTracker.LookupKeys.keySix);
    }

    @Override
    public void onVisibilityChanged(boolean foreground) {
        super.onVisibilityChanged(foreground);
        this.foreground = foreground;
        // Only the OPENING to WAIT_RESULT change arms the check, so further foreground events
        // while waiting do not post extra delayed checks.
        if (foreground && AuthState.OPENING == state) {
            state = AuthState.WAIT_RESULT;
            checkAuthTimeout();
        }
    }

    @Override
    public boolean onBackPressedHandled() {
        // The back press counts as a failure in stats whatever the auth state is; whether it is
        // handled is left to the superclass, and its answer is returned.
        StatsTracker.reportAppResultSimple(activity, StatsTracker.LookupKeys.keySix, "fail");
        return super.onBackPressedHandled();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after onCreate moves PREPARE to OPENING; later resumes leave the
        // state as it is.
        if (AuthState.PREPARE == state) {
            state = AuthState.OPENING;
        }
    }

    /**
     * Exchanges the auth code for a token through TokenLoginTask, using the game id, the channel
     * and the auth params taken from params.
     */
    private void loginWithAuthCode(final String authCode) {

        new TokenLoginTask(activity,
                ((AuthCallbackIntent) params).getGameId(),
                ((AuthCallbackIntent) params).getChannel(),
                ((AuthCallbackIntent) params).toAuthParams(),
                authCode,
                new BaseLoginTask.LoginCallback() {
                    @Override
                    public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
                        // On failure a dialog shows the message. Retry runs the whole task again
                        // with the same authCode, with no limit on attempts, and return sends a
                        // CancelResult.
                        new Alerters(MAuthPage.this.activity).createDialog(message, activity.getString(R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loginWithAuthCode(authCode);
                            }
                        }, activity.getString(R.string.netease_mpay__return), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((AuthCallbackIntent) params).dispatchResult(activity, new CancelResult());
                            }
                        }, false);
                    }

                    @Override
                    public void onSuccess(String token, LoginStateResponse loginInfo) {
                        ((AuthCallbackIntent) params).dispatchResult(activity, new LoginSuccessResult(token, loginInfo));
                    }
                })
                .start();
    }
}
