/*
 * Implements the LoginView callbacks for LoginPresenter, turning view actions into launched
 * screens, background tasks or presenter calls. It reads and changes the presenter's
 * package-private state: view, store, account list and one-pass flag. It passes itself to the task
 * callbacks, which reach the presenter through its presenter field. Channel codes arrive as plain
 * ints: 26 has its own page and task, 1 is opened for a forgotten password, and 7 is recorded for
 * mobile login.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.intent.ActionParams;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.QrLoginParams;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.server.response.LoginEntry;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.FilterConfig;
import com.netease.mpay.task.AccountQueryTask;
import com.netease.mpay.task.ClearAccountsTask;
import com.netease.mpay.task.DeleteAccountTask;
import com.netease.mpay.task.GameInfoTask;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.task.MobileBindTask;
import com.netease.mpay.task.QuickLoginPrefetchTask;
import com.netease.mpay.task.QuickPassLogin;
import com.netease.mpay.view.login.LoginView;
import com.netease.mpay.view.login2.UrsLoginPage;
import com.netease.mpay.view.widget.PhoneInputHelper;
import com.netease.mpay.widget.StatsTracker;

class ViewListener implements LoginView.LoginCallback {
    final LoginPresenter presenter;

    ViewListener(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Passes the launch parameters unchanged to the registration screen with request code 8.
     */
    @Override
    public void onRegister() {
        ActivityLauncher.launch(presenter.activity, ActivityLauncher.ActivityType.RegistrationActivity,
                ((ActionParams) presenter.params), null, 8);
    }

    @Override
    public void onChannelClick(int errorCode) {
        // The Douyin cloud channel (26) is a page of this login view, as for a stored account of
        // it; the others start through LoginManager.
        if (errorCode == 26) {
            // The second argument is false here and true when a stored account is picked in
            // onAccountSelected.
            SdkContext.getInstance().saveLoginData(26, false);
            presenter.loginView.showDouyinCloud();
        } else {
            presenter.handleErrorCode(errorCode);
        }
    }

    /**
     * Only code 26 starts the task, and other codes are ignored. The code and message are kept in
     * DeleteAccountCallback so that its confirmation dialog can call this method again.
     */
    @Override
    public void onChannelLogin(int code, String message) {
        if (code == 26) {
            new DeleteAccountTask(presenter.activity, ((ActionParams) presenter.params).getGameId(), ((ActionParams) presenter.params).getChannel(), ((ActionParams) presenter.params).toAuthParams(), message, new DeleteAccountCallback(this, code, message)).execute();
        }
    }

    @Override
    public void onChannelBind(View view, TextView tv, LoginEntry page) {
        page.bindSmallButton(presenter.activity, ((ActionParams) presenter.params).getGameId(), view, tv);
    }

    /**
     * Depends on serverConfig, which onCreate loads.
     */
    @Override
    public void loadAvatar(ImageView icon, int platformId) {
        presenter.serverConfig.getChannelDetail(platformId).loadIcon(presenter.activity, ((ActionParams) presenter.params).getGameId(), icon);
    }

    /**
     * The QR login result comes back under request code 6, like channel logins.
     */
    @Override
    public void onQrLogin(QrLoginActivity.QrLoginCallback callback) {
        ActivityLauncher.launch(presenter.activity, ActivityLauncher.ActivityType.QrCodeLoginActivity,
                new QrLoginParams(((ActionParams) presenter.params).getAuthIntent(), callback),
                null,
                6);
    }

    /**
     * Removes the account from the presenter's list and starts a task that clears it from storage;
     * both happen only when a list exists. The view falls back to its default page when no
     * accounts are left or there is no list. A null account is ignored.
     */
    @Override
    public void onAccountDeleted(Account account) {
        if (account == null)
            return;

        if (presenter.accountList != null && presenter.accountList.accounts != null) {
            presenter.accountList.accounts.remove(account);
            ClearAccountsTask task = new ClearAccountsTask(presenter.activity, ((ActionParams) presenter.params).getGameId(), ((ActionParams) presenter.params).getChannel(), account, false);
            task.execute();
        }

        if (presenter.accountList == null || presenter.accountList.accounts == null || presenter.accountList.accounts.size() < 1) {
            presenter.loginView.showDefaultPage();
        }
    }

    @Override
    public void onFinish(ActivityResultHandler intent) {
        presenter.finishWithIntent(intent);
    }

    /**
     * Records channel 7 before validating. An empty number only shows a prompt; otherwise
     * GameInfoTask checks the number and passes the result, with the typed number, to
     * AccountCheckCallback.
     */
    @Override
    public void onMobileLogin(String mobile) {
        SdkContext.getInstance().saveLoginData(7, false);
        if (PhoneInputHelper.isNumberEmpty(mobile)) {
            presenter.toast(
                    PluginHelper.getString(presenter.activity,
                            R.string.netease_mpay__login_input_mobile));
        } else {
            new GameInfoTask(presenter.activity,
                    ((ActionParams) presenter.params).getGameId(),
                    ((ActionParams) presenter.params).getChannel(),
                    mobile,
                    false,
                    new AccountCheckCallback(this, mobile)
            ).execute();
        }
    }

    @Override
    public void showDeleteDialog(String title, String message, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, boolean isCancelable) {
        presenter.getToaster().createDialog(title, message, positiveListener, negativeText, negativeListener, isCancelable);
    }

    /**
     * Validates in order: empty account, email format, then empty password. The first failing
     * check shows its message and stops. Only then does it start the bind task, whose
     * AccountLoginCallback clears the password on failure.
     */
    @Override
    public void onLogin(String email, String password, UrsLoginPage.UrsPasswordCallback callback) {
        if (TextUtils.isEmpty(email)) {
            presenter.toast(PluginHelper.getString(presenter.activity, R.string.netease_mpay__login_err_no_input_account));
        } else if (!PhoneUtils.isValidEmail(email)) {
            presenter.toast(PhoneUtils.getServerMessage(presenter.activity, ((ActionParams) presenter.params).getGameId(), R.string.netease_mpay__login_err_format_template, 0x01));
        } else if (TextUtils.isEmpty(password)) {
            presenter.toast(PluginHelper.getString(presenter.activity, R.string.netease_mpay__login_input_login_password));
        } else {
            new MobileBindTask(presenter.activity,
                    ((ActionParams) presenter.params).getGameId(),
                    ((ActionParams) presenter.params).getChannel(),
                    ((ActionParams) presenter.params).toAuthParams(),
                    email,
                    password,
                    new AccountLoginCallback(this, callback)
            ).execute();
        }
    }

    /**
     * Saves the choice as filter level 1 when agreed and 2 when refused, then records an agree or
     * disagree click.
     */
    @Override
    public void setPrivacyChecked(boolean isChecked) {
        FilterConfig filterConfig = presenter.dataSource.getConfigStore().getFilterConfig();
        filterConfig.level = isChecked ? 1 : 2;
        presenter.dataSource.getConfigStore().saveFilterConfig(filterConfig);
        StatsTracker.getInstance().trackPageButtonClick(presenter.activity, isChecked ? "agree" : "disagree");
    }

    @Override
    public void onForgetPassword() {
        // Code 1 is launched as a login channel through handleErrorCode.
        presenter.handleErrorCode(1);
    }

    @Override
    public void onTextBind(View view, TextView tv, LoginEntry page) {
        page.bindButton(presenter.activity, ((ActionParams) presenter.params).getGameId(), view, tv);
    }

    /**
     * An account of type 26 opens that channel's page. Any other account is looked up again by
     * uid, and the stored copy, possibly null, goes to handleExpiredAccount.
     */
    @Override
    public void onAccountSelected(Account account) {
        SdkContext.getInstance().saveLoginData(account.loginType, true);
        if (account.loginType == 26) {
            presenter.loginView.showDouyinCloud();
        } else {
            presenter.handleExpiredAccount(presenter.dataSource.accounts().findAccount(account.uid), null);
        }
    }

    @Override
    public void onMessage(String message) {
        presenter.toast(message);
    }

    /**
     * Like onMobileLogin, but uses AccountQueryTask and PhoneCheckCallback and does not record
     * channel 7.
     */
    @Override
    public void onMobile2Login(String mobile) {
        if (PhoneInputHelper.isNumberEmpty(mobile)) {
            presenter.toast(PluginHelper.getString(presenter.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            AccountQueryTask task = new AccountQueryTask(presenter.activity,
                    ((ActionParams) presenter.params).getGameId(),
                    ((ActionParams) presenter.params).getChannel(),
                    mobile,
                    false,
                    new PhoneCheckCallback(this, mobile));
            task.execute();
        }
    }

    /**
     * The answer is whether quick-login prefetch is available for this game.
     */
    @Override
    public boolean isMobileEditable() {
        return QuickLoginPrefetchTask.isPrefetchAvailable(presenter.activity, ((ActionParams) presenter.params).getGameId());
    }

    /**
     * Starts or continues the one-pass prefetch with the same 5 that onAccountLogin passes.
     * OnePassLoginCallback switches the view to the mobile channel on success.
     */
    @Override
    public void onCancel() {
        QuickLoginPrefetchTask task = new QuickLoginPrefetchTask(presenter.activity, ((ActionParams) presenter.params).getGameId(), 5, new OnePassLoginCallback(this));
        task.continueOrPrefetch(false, false);
    }

    /**
     * Sends the presenter's isOnePassLogin, set by the prefetch or the launch extras, together
     * with the token.
     */
    @Override
    public void onAccountLogin(String accessToken) {
        QuickPassLogin quickPassLogin = new QuickPassLogin(presenter.activity,
                ((ActionParams) presenter.params).getGameId(), ((ActionParams) presenter.params).getChannel(),
                ((ActionParams) presenter.params).toAuthParams(),
                presenter.isOnePassLogin, accessToken, 5, new RelatedLoginCallback(this));

        quickPassLogin.execute();
    }

    /**
     * Steps the view back one page.
     */
    @Override
    public void onLoading() {
        presenter.loginView.onBack();
    }

    @Override
    public void onUserAgreement(String url) {
        presenter.openUrl(url);
        StatsTracker.getInstance().trackPageButtonClick(presenter.activity, "other_rule");
    }

    /**
     * Finishes with a ReloadIntent, which finishWithIntent also records as a cancelled login.
     */
    @Override
    public void onDismiss() {
        presenter.finishWithIntent(new ReloadIntent());
    }

    @Override
    public void onPrivacyRuleClick() {
        presenter.openRule(LoginRequestTask.LoginType.GLOBAL_PRIVACY_RULE);
        StatsTracker.getInstance().trackPageButtonClick(presenter.activity, "privacy_rule");
    }

    /**
     * Takes the same action as the service-rule link in the two dialog listeners.
     */
    @Override
    public void onServiceRuleClick() {
        presenter.openRule(LoginRequestTask.LoginType.MOBILE_SERVICE_RULE);
        StatsTracker.getInstance().trackPageButtonClick(presenter.activity, "service_rule");
    }
}
