/*
 * Shows an email-and-password login page and submits the credentials through a login task. A
 * listener maps view events to actions: register opens a registration activity, login validates
 * the input and runs the task, forgotten password finishes the activity with result code 1, and
 * messages and loading go to the base class helpers. initView builds the page and sets the
 * resources that doLogin later uses for its error strings. The page is rebuilt only when the
 * screen orientation flips.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.AccountSelectIntent;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.MobileBindTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login.UrsLoginView;
import com.netease.mpay.view.login2.UrsLoginPage;

public class UrsLoginFlow extends BaseLoginActivity<AccountSelectIntent> {

    public UrsLoginFlow(FragmentActivity activity) {
        super(activity);
    }

    private Resources resources;
    /**
     * The orientation the current page was built for; onConfigurationChanged compares the new
     * orientation against it.
     */
    private boolean landscape = false;

    private UrsLoginView.UrsLoginListener viewCallback = new UrsLoginView.UrsLoginListener() {
        @Override
        public void onRegister() {
            openRegistration();
        }

        @Override
        public void onLogin(String email, String password, UrsLoginPage.UrsPasswordCallback callback) {
            // Runs before the input checks in doLogin, so the login data is saved even when the
            // input is then rejected.
            SdkContext.getInstance().saveLoginData(1, false);
            doLogin(email, password, callback);
        }

        @Override
        public void onForgetPassword() {
            finishWithCancel();
        }

        @Override
        public void onMessage(String message) {
            toast(message);
        }

        @Override
        public void onLoading() {
            showLoading();
        }

        @Override
        public void onDismiss() {
            dismissLoading();
        }
    };

    private void initView() {
        // Recomputed on every build, so after a rebuild the flag matches the new orientation.
        landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        resources = activity.getResources();
        LoginConfig serverConfig = new AccountStore(activity, params.getGameId()).getConfigStore().getLoginConfig();
        // The first view argument is the inverse of the guest-bind flag. The page title comes from
        // channel entry 1 of the game's login channels.
        UrsLoginView.UrsLoginParams viewParams = new UrsLoginView.UrsLoginParams(!params.isGuestBind, LoginChannels.load(activity, params.getGameId()).findEntry(1).resolveTitle(activity));
        viewParams.setAccount(params.preferAccount);
        viewParams.setReason(params.reason);
        new UrsLoginView(activity, viewParams, viewCallback, createLoginStyle(serverConfig)).show();
        // The page name differs between guest binding and plain login.
        setPageName(params.isGuestBind ? "guest_bind_urs" : "urs_login");
    }

    private void doLogin(String email, String password, UrsLoginPage.UrsPasswordCallback callback) {
        // The checks run in order and only the first failure is shown. For example, an empty email
        // with an empty password toasts only the missing-account message. The task runs only when
        // all three checks pass.
        if (TextUtils.isEmpty(email)) {
            toast(resources.getString(R.string.netease_mpay__login_err_no_input_account));
        } else if (!PhoneUtils.isValidEmail(email)) {
            // Format errors use the server message for template channel 1 rather than a fixed
            // string.
            toast(PhoneUtils.getServerMessage(activity, params.getGameId(), R.string.netease_mpay__login_err_format_template, 1));
        } else if (TextUtils.isEmpty(password)) {
            toast(resources.getString(R.string.netease_mpay__login_input_login_password));
        } else {
            // The task receives the intent's auth params together with the raw email and password.
            new MobileBindTask(activity, params.getGameId(), params.getChannel(), params.toAuthParams(), email, password, new BaseLoginTask.LoginCallback() {
                @Override
                public void onFailure(ResultCallback2.ErrorCode error, String message) {
                    handleLoginError(error, message, null);
                    // Clears the password only on failure, so the password page can be used again. On
                    // success the login-success screen takes over.
                    callback.clearPassword();
                }

                @Override
                public void onSuccess(String username, LoginStateResponse loginStateResponse) {
                    // On success the result is dispatched through the launch intent.
                    params.dispatchResult(activity, new LoginSuccessResult(username, loginStateResponse));
                }
            }).execute();
        }
    }


    private void openRegistration() {
        // Opens registration with params.withoutCallback() and request code 8.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.RegistrationActivity, params.withoutCallback(), null, 8);
    }

    /**
     * Forgetting the password sets result code 1 and finishes. The flow does not go to a recovery screen.
     */
    private void finishWithCancel() {
        activity.setResult(1);
        activity.finish();
    }

    @Override
    protected AccountSelectIntent createArgs(Intent launchData) {
        return new AccountSelectIntent(launchData);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds only on an orientation flip. For example, landscape is false and the new
        // orientation is landscape, so the values differ, initView runs and sets landscape to
        // true. Other configuration changes keep the page as it is.
        int orientation = activity.getResources().getConfiguration().orientation;
        if (landscape != (orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            initView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the page once at creation; later rebuilds come only from onConfigurationChanged.
        initView();
    }
}
