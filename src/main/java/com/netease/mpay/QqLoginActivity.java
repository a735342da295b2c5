/*
 * Runs a QQ login through the Tencent SDK and turns its outcome into a result sent back through
 * AuthCallbackIntent. onResume starts the login once, and the SDK answers through the IUiListener
 * methods, with onActivityResult handing it the login request result. A received token goes to an
 * OAuthLogin task whose success dispatches LoginSuccessResult. Parse or server failures open a
 * retry dialog, while cancels and SDK errors dispatch CancelResult. Every outcome is also reported
 * to StatsTracker under a type that depends on whether the client app was found installed.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.OAuthLogin;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.StatsTracker;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

public class QqLoginActivity extends BaseLoginActivity implements IUiListener {

    private static final String scope = null;

    private Tencent tencent;
    /**
     * Keeps onResume from starting the login more than once: it runs only on the first resume, not
     * on later ones.
     */
    private boolean loginStarted;
    private boolean qqInstalled = false;

    public QqLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Depends on qqInstalled, which only startQqLogin sets; before the first start this yields
     * qq_qr.
     */
    private String getLoginType() {
        return (qqInstalled ? StatsTracker.LookupKeys.keyOne : "qq_qr");
    }

    /**
     * An empty message skips the dialog and dispatches a cancel. Retry runs the whole SDK login
     * again with a fresh Tencent instance.
     */
    private void showRetryDialog(String message) {
        if (TextUtils.isEmpty(message)) {
            ((AuthCallbackIntent) this.params).dispatchResult(this.activity, new CancelResult());
            return;
        }
        Alerters toaster = new Alerters(this.activity);
        toaster.createDialog(
                message,
                this.activity.getString(R.string.netease_mpay__retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startQqLogin();
                    }
                },
                this.activity.getString(R.string.netease_mpay__return),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AuthCallbackIntent) params).dispatchResult(activity, new CancelResult());
                    }
                },
                false
        );
    }

    private void startQqLogin() {
        // Set before the SDK instance is created.
        Tencent.setIsPermissionGranted(true);
        tencent = Tencent.createInstance((String) SdkSupportUtils.getValue(activity, 10), activity.getApplicationContext());
        qqInstalled = tencent.isQQInstalled(this.activity);

        HashMap<String, Object> param = new HashMap<String, Object>();
        // When AppInstallUtil reports the client installed, onCreate has already switched to
        // portrait, so this flag is normally added only when the client is absent and the screen
        // asked for sensor landscape.
        if (this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            param.put(Constants.KEY_RESTORE_LANDSCAPE, true);
        }
        param.put(Constants.KEY_SCOPE, scope);
        param.put(Constants.KEY_QRCODE, true);

        tencent.login(this.activity, this, param);
    }

    protected AuthCallbackIntent parseIntent(Intent intent) {
        return new AuthCallbackIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler superCall) {
        // Only the SDK's login request code is forwarded to it; every result still reaches the
        // base class.
        if (requestCode == Constants.REQUEST_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        super.onActivityResult(requestCode, resultCode, data, superCall);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppInstallUtil.isQqInstalled(this.activity)) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        loginStarted = false;
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return parseIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (loginStarted) {
            return;
        }
        loginStarted = true;

        // The login starts before the stats call, so getLoginType sees the fresh install check.
        startQqLogin();

        StatsTracker.reportError(activity, getLoginType());
    }

    @Override
    public void onCancel() {
        ((AuthCallbackIntent) this.params).dispatchResult(this.activity, new CancelResult());
        StatsTracker.reportAppResultSimple(this.activity, getLoginType(), "cancel");
    }

    @Override
    public void onComplete(Object response) {
        // A token that does not parse shows the retry dialog. A parsed one is counted as success
        // in the stats as soon as OAuthLogin starts, before the server answers.
        final OAuthLogin.TokenInfo tokenInfo = OAuthLogin.parseToken(response);
        final String loginType = getLoginType();
        if (tokenInfo == null) {
            showRetryDialog(this.activity.getResources().getString(R.string.netease_mpay__login_failed));
            StatsTracker.reportAppResultSimple(this.activity, loginType, "fail");
        } else {
            AuthCallbackIntent authParams = (AuthCallbackIntent) this.params;
            new OAuthLogin(this.activity, authParams.getAppId(), authParams.getChannel(), authParams.toAuthParams(), tokenInfo, new BaseLoginTask.LoginCallback() {
                @Override
                public void onFailure(ResultCallback2.ErrorCode errorCode, String message) {
                    showRetryDialog(message);
                }

                @Override
                public void onSuccess(String message, LoginStateResponse loginStateResponse) {
                    ((AuthCallbackIntent) params).dispatchResult(activity, new LoginSuccessResult(message, loginStateResponse));
                }
            }).execute();
            StatsTracker.reportAppResultSimple(this.activity, loginType, "success");
        }
    }

    /**
     * Unlike a parse failure, an SDK error offers no retry: it shows an alert, dispatches a
     * cancel, and reports the SDK's error fields when they were supplied.
     */
    @Override
    public void onError(UiError uiError) {
        this.getToaster().showAlerter(PluginHelper.getString(this.activity, R.string.netease_mpay__network_err_no_perr_certificate));
        ((AuthCallbackIntent) this.params).dispatchResult(this.activity, new CancelResult());

        if (uiError != null) {
            Map errorData = new HashMap<>();
            errorData.put("errorCode", uiError.errorCode);
            errorData.put("errorMessage", uiError.errorMessage);
            errorData.put("errorDetail", uiError.errorDetail);
            StatsTracker.reportThirdAppData(this.activity, getLoginType(), "fail", errorData);
        } else {
            StatsTracker.reportAppResultSimple(this.activity, getLoginType(), "fail");
        }
    }

    @Override
    public void onWarning(int code) {
        Logger2.log("QQLoginActivity : onWarning : code = " + code);
    }

}
