/*
 * Turns GuestBindPresenter events into actions on the owning AccountLoginActivity: launching
 * registration, starting phone or password bind tasks, switching login channels and showing
 * toasts. It reads the activity's params (as BindIntent), loginInfo and accountView, which are set
 * in onCreate, so events are expected only after onCreate. Asynchronous work hands off to
 * GameInfoLoginCallback and PasswordLoginCallback, which keep this listener to reach the activity.
 */
package com.netease.mpay;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.intent.BindIntent;
import com.netease.mpay.server.response.LoginEntry;
import com.netease.mpay.task.GameInfoTask;
import com.netease.mpay.task.MobileBindTask;
import com.netease.mpay.view.login.GuestBindPresenter;
import com.netease.mpay.view.login2.UrsLoginPage;
import com.netease.mpay.view.widget.PhoneInputHelper;
import com.netease.mpay.widget.NetworkUtils2;

class AccountViewListener implements GuestBindPresenter.Callback2 {
    final AccountLoginActivity loginActivity;

    AccountViewListener(AccountLoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onRebind() {
        // Opens registration with request code 8; the mobile login launch uses 9 and channel
        // switches use 10.
        ActivityLauncher
                .launch(loginActivity.activity,
                        ActivityLauncher.ActivityType.RegistrationActivity,
                        ((BindIntent) loginActivity.params),
                        null,
                        8);
    }

    @Override
    public void onAccountClick(View entry, TextView error, LoginEntry bindEntry) {
        // The clicked entry runs its own bind action, given the app id, the clicked view and an
        // error TextView for messages.
        bindEntry.bindButton(loginActivity.activity, ((BindIntent) loginActivity.params).getAppId(), entry, error);
    }

    @Override
    public void onNotice(String mobile) {
        // An empty number only shows a toast. Otherwise a GameInfoTask is started, and its result
        // continues in GameInfoLoginCallback.
        if (PhoneInputHelper.isNumberEmpty(mobile)) {
            loginActivity.toast(PluginHelper.getString(loginActivity.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            new GameInfoTask(loginActivity.activity, ((BindIntent) loginActivity.params).getAppId(), ((BindIntent) loginActivity.params).getChannel(), mobile, true, new GameInfoLoginCallback(this, mobile)).execute();
        }
    }

    @Override
    public void onSkip() {
        loginActivity.switchLoginMode(1);
    }

    @Override
    public void onSubmit(String account, String password, final UrsLoginPage.UrsPasswordCallback passwordCallback) {
        // The checks run in order (account present, email format, password present) and stop at
        // the first failure with a toast, so no task starts on bad input.
        if (TextUtils.isEmpty(account)) {
            loginActivity.toast(PluginHelper.getString(loginActivity.activity, R.string.netease_mpay__login_err_no_input_account));
            return;
        }
        if (!PhoneUtils.isValidEmail(account)) {
            loginActivity.toast(PhoneUtils.getServerMessage(loginActivity.activity, ((BindIntent) loginActivity.params).getAppId(), R.string.netease_mpay__login_err_format_template, 1));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            loginActivity.toast(PluginHelper.getString(loginActivity.activity, R.string.netease_mpay__login_input_login_password));
            return;
        }

        // The bind task gets the channel and auth params. Its outcome goes to
        // PasswordLoginCallback, which also keeps passwordCallback so the password can be cleared
        // on failure.
        new MobileBindTask(
                loginActivity.activity,
                ((BindIntent) loginActivity.params).getAppId(),
                ((BindIntent) loginActivity.params).getChannel(),
                ((BindIntent) loginActivity.params).toAuthParams(),
                account,
                password,
                new PasswordLoginCallback(this, passwordCallback))
                .execute();

    }

    @Override
    public void onTabChanged(int channel) {
        // Without a network the channel switch is refused with a toast; otherwise LoginManager
        // starts the chosen channel with request code 10.
        if (NetworkUtils2.isNetworkAvailable(loginActivity.activity)) {
            LoginManager.getInstance().startLoginChannelById(loginActivity.activity,
                    ((BindIntent) loginActivity.params),
                    channel,
                    10);
        } else {
            loginActivity.toast(PluginHelper.getString(loginActivity.activity, R.string.netease_mpay__network_err_server_read));
        }
    }

    @Override
    public void onMessage(String message) {
        loginActivity.toast(message);
    }

    @Override
    public boolean isAgreed() {
        return false;
    }

    @Override
    public String tagOf(int channel) {
        return loginActivity.loginInfo.findEntry(channel).resolveTitle(loginActivity.activity);
    }

    @Override
    public void onLoading() {
        // Called when loading starts; it resets the bind view.
        loginActivity.accountView.reset();
    }

    @Override
    public void onDismiss() {
        // Dismissing the view counts as an exit, which in login mode finishes from stored state.
        loginActivity.onExit();
    }

    @Override
    public void onFinish() {
    }
}
