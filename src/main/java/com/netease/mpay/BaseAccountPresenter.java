/*
 * Shows a picker of the game's stored accounts and signs the player in with the one they choose.
 * On create and on each configuration change it reloads the accounts, drops filtered login types,
 * picks a current account and opens a ScanCodeLoginPresenter whose callback drives every later
 * step. A chosen account with a saved token is checked through SaveGuestPictureGuideTask, and one
 * without a token starts a channel login. Failures go through LoginManager.handleLoginError and
 * may rebuild the picker. Successful logins reach authCallback, which matches the stored account
 * and hands the user to the subclass through onAccountReady.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.logintype.LoginTypes;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.response.AccountList;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.intent.ActionParams;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.ErrorIntent;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.LoginItemConfig;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.SaveGuestPictureGuideTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login.ScanCodeLoginPresenter;
import com.netease.mpay.widget.Alerters;

import java.util.Iterator;
import java.util.List;

/**
 * T is the intent type passed on to BaseLoginActivity; subclasses supply the action type, page
 * title, account filter and the reactions to a reload request and to a ready user.
 */
public abstract class BaseAccountPresenter<T extends AuthCallbackIntent> extends BaseLoginActivity<T> {
    protected AccountStore accountStore;
    protected AccountList accountList;
    /**
     * May be null; it is replaced by selectAccount, by a pick in the picker, after an error in
     * onDone, and by authCallback after a successful login.
     */
    protected Account currentAccount;
    protected Resources resources;
    protected Alerters dialog;
    /**
     * The default instance is replaced in onCreate by the stored config, whose accountScope feeds
     * reloadAccounts and whose expiredSessionEnabled feeds isExpiredSessionHandling.
     */
    protected LoginConfig loginOptions = new LoginConfig();

    public BaseAccountPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = activity.getResources();
        accountStore = new AccountStore(activity, params.getGameId());
        loginOptions = accountStore.getConfigStore().getLoginConfig();
        dialog = new Alerters(activity);
        // Must run last, because showAccountList reads accountStore, loginOptions and dialog set
        // just above.
        showAccountList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The picker is built again from scratch, and the selection rule in showAccountList keeps
        // the same account if it is still stored.
        showAccountList();
    }

    private void showAccountList() {
        // Skips the rebuild once the activity is closing, for example after an ErrorIntent has
        // finished it with a result.
        if (activity.isFinishing()) {
            return;
        }

        reloadAccounts();

        // The current account is kept while it is still listed; otherwise the last used account, or
        // the first one if that id is absent, is picked; with no accounts currentAccount stays as it was.
        selectAccount(null != currentAccount && hasAccounts(accountList) ? findAccountById(currentAccount.uid) : null);

        // Data takes the selection and list as they stand now, so later changes show only after
        // showAccountList runs again.
        ScanCodeLoginPresenter.Data data = new ScanCodeLoginPresenter.Data(currentAccount, accountList, getPageTitle(), isExpiredSessionHandling());
        final ScanCodeLoginPresenter.Callback2 callback = new ScanCodeLoginPresenter.Callback2() {
            @Override
            public void bindRoot(View view) {
                onViewClick(view);
            }

            @Override
            public void setIconResource(ImageView iv, int loginType) {
                // The channel config is loaded for the account's login type each time an icon is
                // bound, and its iconUrl is drawn into the view.
                LoginItemConfig summary = LoginChannels.load(activity, params.getGameId()).getChannelDetail(loginType);

                summary.loadIcon(activity, summary.iconUrl, iv);
            }

            // Cancel and dismiss both end in the subclass's onLoginRequested.
            public void onCancel() {
                onDismiss();
            }

            @Override
            public void onLoading() {
                showLoading();
            }

            @Override
            public void onDismiss() {
                onLoginRequested();
            }

            @Override
            public void onLoginClick() {
                onOtherLogin();
            }

            @Override
            public void onOtherLogin() {
                // Starts the full login with request code 1, and its outcome reaches authCallback.
                LoginManager.getInstance().startLogin(activity, params.getSource(), buildLoginParams(), null, null, authCallback, 1);
            }

            @Override
            public void onAccountSelected(Account account) {
                currentAccount = account;
                // With no stored accounts there is nothing to reuse, so a pick falls back to the
                // full login.
                if (!hasAccounts(accountList)) {
                    LoginManager.getInstance().startLogin(activity, params.getSource(), buildLoginParams(), null, null, authCallback, 1);
                } else if (!TextUtils.isEmpty(currentAccount.token)) {
                    new SaveGuestPictureGuideTask(activity, params.getGameId(), params.getChannel(), currentAccount, true, new BaseLoginTask.LoginCallback() {
                        @Override
                        public void onFailure(final ResultCallback2.ErrorCode errorCode, final String message) {
                            // An account whose session ended is invalidated before the error is
                            // handled, so a reload afterwards no longer offers its stale token.
                            if (errorCode.isFatal()) {
                                accountStore.accounts().removeEntry(currentAccount.name, null);
                            }

                            // LoginManager does its shared error handling first, and onDone then
                            // decides how the picker reacts.
                            LoginManager.getInstance().handleLoginError(activity, params.withCallback(authCallback), errorCode, currentAccount, null, null, new LoginManager.ActionCallback() {
                                @Override
                                public void onDone() {
                                    Account newSelected = null;
                                    // For ERR_LOGOUT and ERR_ACCOUNT_IN_DELETION, expired-session
                                    // mode shows an alert and finishes. Otherwise a logout logs in
                                    // again, while an account in deletion shows the message and is
                                    // reselected by uid if it is still listed.
                                    // ERR_ACCOUNT_HAS_BEEN_DELETED shows the message and clears
                                    // the selection. Any other error only shows the message and
                                    // leaves the picker as it is.
                                    if ((ResultCallback2.ErrorCode.ERR_LOGOUT == errorCode) || ResultCallback2.ErrorCode.ERR_ACCOUNT_IN_DELETION == errorCode) {
                                        if (isExpiredSessionHandling()) {
                                            dialog.showAlert(resources.getString(R.string.netease_mpay__err_login_expired_and_login_again), resources.getString(R.string.netease_mpay__i_know), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Finishing with an ErrorIntent ends the screen, so
                                                    // no other account can be picked after the session
                                                    // expired.
                                                    new ErrorIntent("", true).finishWithResult(activity);
                                                }
                                            });
                                            return;
                                        }

                                        // A logged-out account drops its token and logs in again
                                        if (!(ResultCallback2.ErrorCode.ERR_ACCOUNT_IN_DELETION == errorCode)) {
                                            currentAccount.token = null;
                                            loginWithAccount(currentAccount);
                                            return;
                                        }

                                        dialog.showAlerter(message);
                                        reloadAccounts();
                                        // Gives null when the account is gone from the reloaded
                                        // list, and the fallback in showAccountList then picks
                                        // another one.
                                        newSelected = findAccountById(currentAccount.uid);
                                    } else if (ResultCallback2.ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED == errorCode) {
                                        dialog.showAlerter(message);
                                    } else {
                                        dialog.showAlerter(message);

                                        return;
                                    }

                                    // Setting null makes showAccountList pick the last used
                                    // account or the first listed. With an empty list
                                    // currentAccount stays null.
                                    currentAccount = newSelected;
                                    showAccountList();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(String deviceId, LoginStateResponse response) {
                            // The server response is passed to LoginManager with authCallback
                            // attached, so the usual success path runs.
                            LoginManager.getInstance().handleLoginResponse(activity, params.withCallback(authCallback), deviceId, response, null, null, null);
                        }
                    }, null).start();
                } else {
                    // Without a saved token there is nothing to check, so the account has to sign
                    // in again through its channel.
                    loginWithAccount(currentAccount);
                }
            }

            @Override
            public void onMessage(String errorMsg) {
                dialog.showAlerter(errorMsg);
            }
        };

        ScanCodeLoginPresenter login = new ScanCodeLoginPresenter(activity, data, callback, createLoginStyle(loginOptions));
        login.show();
    }

    protected void onViewClick(View view) { }

    protected abstract ActionParams.ActionType buildLoginParams();

    /**
     * Only onLoginSuccess acts. The other events are received and ignored here.
     */
    private final AuthenticationCallback authCallback = new AuthenticationCallback() {
        @Override
        public void onLoginSuccess(User user) {
            // Lists with scope 0 rather than loginOptions.accountScope and skips
            // removeFilteredAccounts, so the match also sees accounts the picker hides.
            accountList = accountStore.accounts().list(0);
            currentAccount = null;
            // There is no break, so the last account with the same login type and token wins. With
            // no match currentAccount stays null, and onAccountReady is called anyway.
            for (Account account : accountList.accounts) {
                if (account.loginType == user.loginType && account.token != null && account.token.equals(user.token)) {
                    currentAccount = account;
                }
            }

            onAccountReady(user);
        }

        @Override
        public void onLoginFailed(int ret, String message, LoginData loginData) {
        }

        @Override
        public void onReachAASTimeout() {
        }

        @Override
        public void onCheckResult(boolean hasUnclosedAAS, boolean hasError) {
        }

        @Override
        public void onAASLeftTime(boolean dialogExists, long leftTime) {
        }

        @Override
        public void onDialogFinish() {
        }

        @Override
        public void onLogout(String userid, boolean tokenExpired) {
        }

        @Override
        public void onGuestBindSuccess(User user) {
        }

        @Override
        public void onRealNameVerified() {
        }
    };

    /**
     * Example: with accounts [A, B] and lastUid equal to B's uid, null selects B. If lastUid is
     * empty or not in the list, A is selected.
     */
    protected void selectAccount(Account selected) {
        if (null != selected) {
            currentAccount = selected;
        } else {
            if (!hasAccounts(accountList)) {
                return;
            }
            currentAccount = findAccountById(accountList.lastUid);
            if (null == currentAccount && accountList.accounts.size() > 0) {
                currentAccount = accountList.accounts.get(0);
            }
        }
    }

    /**
     * False for a null list, a null accounts field or an empty list. Callers use it before reading
     * accounts.
     */
    public static boolean hasAccounts(AccountList accountList) {
        return null != accountList && null != accountList.accounts && accountList.accounts.size() > 0;
    }

    @Override
    protected void onResult(ActivityResultHandler av) {
        // ReloadIntent asks the subclass to start a login again, ErrorIntent shows its message as
        // a toast, and any other result is ignored.
        if (null == av) {
            return;
        }
        if (av instanceof ReloadIntent) {
            onLoginRequested();
        } else if (av instanceof ErrorIntent) {
            toast(((ErrorIntent) av).message);
        }
    }

    protected abstract void onLoginRequested();

    protected abstract void onAccountReady(User user);

    /**
     * Expired-session mode also needs loginOptions.expiredSessionEnabled. A subclass returning
     * true has no effect while that flag is off.
     */
    protected boolean supportsExpiredRelogin() {
        return false;
    }

    protected abstract String getPageTitle();

    /**
     * Null or an empty list turns filtering off.
     */
    protected List<Integer> getFilterTypes() {
        return null;
    }

    protected void loginWithAccount(final Account account) {
        // In expired-session mode a stored account cannot sign in again, so the screen finishes
        // with an error instead.
        if (isExpiredSessionHandling()) {
            new ErrorIntent(resources.getString(R.string.netease_mpay__scancode_err_login_no_user), false).finishWithResult(activity);
            return;
        }

        // A mobile account of a privileged login type goes through the full login with a prompt to
        // sign in by mobile. Any other account opens its own channel prefilled from the account
        // with request code 6, and the result is sent on to this activity's onActivityResult.
        if (MobileBasePayload.isMobileAccount(account) && LoginTypes.isPrivilegedType(account.loginType)) {
            LoginManager.getInstance().startLogin(activity, params.getSource(), buildLoginParams(),
                    PluginHelper.getString(activity, R.string.netease_mpay__err_login_expired_and_login_by_mobile),
                    null, authCallback, 1);
        } else {
            LoginManager.LoginChannelParams loginChannelParams = new LoginManager.LoginChannelParams(account.loginType, true, false).fillFromAccount(account);
            LoginManager.getInstance().startLoginChannelWithParams(activity, new AuthCallbackIntent(params.getSource(), null, loginChannelParams.accountName, false), loginChannelParams, 6, new LoginManager.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler av) {
                    BaseAccountPresenter.this.onActivityResult(requestCode, resultCode, data, av);
                }
            });
        }
    }

    private void reloadAccounts() {
        // The list is replaced on each call, and removeFilteredAccounts then changes the returned
        // accounts list in place.
        accountList = accountStore.accounts().list(loginOptions.accountScope);
        removeFilteredAccounts();
    }

    // Drops null entries and accounts whose type is listed in getFilterTypes()
    private void removeFilteredAccounts() {
        List<Integer> filterTypes = getFilterTypes();
        // When there are no filter types the method returns early, so null entries are kept as
        // well.
        if (null == filterTypes || filterTypes.isEmpty() ||
                null == accountList || null == accountList.accounts || accountList.accounts.size() <= 0) {
            return;
        }

        // Iterator.remove deletes entries during the walk without a
        // ConcurrentModificationException.
        Iterator<Account> it = accountList.accounts.iterator();
        while (it.hasNext()) {
            Account account = it.next();
            if (null == account || filterTypes.contains(account.loginType)) {
                it.remove();
            }
        }
    }

    private boolean isExpiredSessionHandling() {
        // Example: supportsExpiredRelogin true with expiredSessionEnabled false gives false.
        return supportsExpiredRelogin() && loginOptions.expiredSessionEnabled;
    }

    private Account findAccountById(String accountId) {
        // An empty id or a missing list gives null. Otherwise the first account whose uid equals
        // the id is returned, or null if none does.
        if (TextUtils.isEmpty(accountId) || null == accountList) {
            return null;
        }

        for (Account account : accountList.accounts) {
            if (TextUtils.equals(accountId, account.uid)) {
                return account;
            }
        }

        return null;
    }
}
