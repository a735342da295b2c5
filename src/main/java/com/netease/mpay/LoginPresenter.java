/*
 * Runs the login screen of the login activity: it checks the launch parameters, loads stored
 * accounts and server channel settings, builds the page model and shows it in a LoginView or skips
 * straight to a login channel. onCreate does the one-time setup, and reloadLoginView rebuilds the
 * model and view whenever the accounts, the orientation or an error requires it. Channel logins,
 * re-logins with a saved account and the guest bind flow report back through onResult or
 * onActivityResult. Every outcome goes through finishWithIntent, which hands it to the caller's
 * callback. The dataSource, config, serverConfig and loginResponse fields set in onCreate are read
 * by every later step.
 */
package com.netease.mpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActionParams;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.ErrorIntent;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.LoginEntry;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.logintype.LoginTypes;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.response.AccountList;
import com.netease.mpay.config.model.CommonConfig;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.SaveGuestPictureGuideTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login.LoginView;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.ChannelFlags;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.WidgetUtils;

import java.util.ArrayList;

public class LoginPresenter extends BaseLoginActivity {

    /**
     * True when the page has nothing to show: no groups, or a first group that is null or has no
     * entries. Only the first group is checked.
     */
    private static boolean isEmptyAccountInfo(LoginEntry.EntryPage page) {
        return page.groups == null || page.groups.isEmpty()
                || page.groups.get(0) == null
                || page.groups.get(0).entries == null
                || page.groups.get(0).entries.isEmpty();
    }

    /**
     * Page model built by reloadLoginView. It stays null until the first successful reload, and
     * hasAutoLoginAccount treats null as no auto-login.
     */
    private LoginView.LoginParams loginModel = null;
    AccountStore dataSource;
    LoginConfig config;
    AccountList accountList;
    /**
     * Stored account for the launch channel, looked up again on each reload. isAccountChanged
     * compares it with the store when the activity finishes.
     */
    private Account currentAccount;
    LoginView loginView;
    LoginChannels serverConfig;
    /**
     * Entry page built once in onCreate from serverConfig. Later reloads reuse it and do not
     * rebuild it.
     */
    private LoginEntry.EntryPage loginResponse;

    private boolean isSwitchAccount() {
        return ActionParams.ActionType.SWITCH_ACCOUNT == ((ActionParams) params).action;
    }

    private boolean isTicketOtherLogin() {
        return ActionParams.ActionType.GET_USER_TICKET_OTHER_LOGIN == ((ActionParams) params).action;
    }

    private boolean isScanOrTicketOtherLogin() {
        return ActionParams.ActionType.SCAN_CODE_OTHER_LOGIN == ((ActionParams) params).action
                || ActionParams.ActionType.GET_USER_TICKET_OTHER_LOGIN == ((ActionParams) params).action;
    }

    /**
     * Reports a change only if a logged-in account with a uid and token was seen at the last
     * reload. It is true when the store no longer holds a logged-in account for the channel, or
     * when the uid or token differ. For example, a stored token that was refreshed since the
     * reload counts as a change.
     */
    private boolean isAccountChanged() {
        if (this.currentAccount == null || !this.currentAccount.isLogged || this.currentAccount.uid == null || this.currentAccount.token == null) {
            return false;
        }
        if (this.dataSource == null) {
            return false;
        }
        Account account = this.dataSource.accounts().findByName(((ActionParams) params).getChannel());
        if (account == null || !account.isLogged || account.uid == null || account.token == null) {
            return true;
        }
        return !this.currentAccount.uid.equals(account.uid) || !this.currentAccount.token.equals(account.token);
    }

    public LoginPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback and game id are required by everything below, so without them the activity
        // closes at once.
        if (((ActionParams) params).callback == null || ((ActionParams) params).getGameId() == null) {
            new CloseResult().finishWithResult(activity);
            return;
        }
        dataSource = new AccountStore(activity, ((ActionParams) params).getGameId());
        config = dataSource.getConfigStore().getLoginConfig();

        // Switching account first removes the stored account for the channel and reports its uid
        // through onLogout. The second argument carries config.closeOnSwitch, which also decides
        // whether the screen closes here or goes on to show the login page.
        if (isSwitchAccount()) {
            final Account removedAccount = dataSource.accounts().findAccount(((ActionParams) params).getChannel());
            if (removedAccount != null && !TextUtils.isEmpty(removedAccount.uid)) {
                dataSource.accounts().remove(removedAccount.name, null);

                if (((ActionParams) params).callback != null) {
                    if (config.closeOnSwitch) {
                        ((ActionParams) params).callback.onLogout(removedAccount.uid, true);
                        CloseResult closeResult = new CloseResult();
                        closeResult.finishWithResult(activity);
                        return;
                    } else {
                        ((ActionParams) params).callback.onLogout(removedAccount.uid, false);
                    }
                }
            }
        }

        serverConfig = LoginChannels.load(activity, ((ActionParams) params).getGameId());
        // For ticket-based other-device login, the flat layout and the removal of platformIdsA are
        // applied to the object returned by copy(), not to the one that was loaded.
        if (isTicketOtherLogin()) {
            serverConfig = serverConfig.copy();
            serverConfig.flatLayout = true;
            serverConfig.removeEntries(ServerConfig.platformIdsA);
        }
        loginResponse = serverConfig.buildPage(activity, config.entryMode != 1);

        // The page must have at least one entry in its first group before any view is built.
        if (isEmptyAccountInfo(loginResponse)) {
            new CloseResult().finishWithResult(activity);
            return;
        }

        refreshLogin();

        if (!TextUtils.isEmpty(((ActionParams) params).reason)) {
            toast(((ActionParams) params).reason);
        }

        // The receiver is registered under the same key that onDestroy unregisters. It reloads the
        // page in place when an account is deleted or marked for deletion.
        WidgetUtils.registerReceiver(activity, "KEY_LOGIN_ACTIVITY", "ACTION_ACCOUNT_DELETE_STATUS_CHANGED", receiver);
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return buildLoginIntent(intent);
    }

    @Override
    protected void onResult(ActivityResultHandler intent) {
        if (intent instanceof LoginSuccessResult) {
            handleAccountIntent((LoginSuccessResult) intent);
        } else if (intent instanceof ReloadIntent) {
            finishWithIntent(intent);
        } else if (intent instanceof ErrorIntent) {
            ErrorIntent errorIntent = (ErrorIntent) intent;
            // When the screen would have logged in automatically, an error without reload ends the
            // activity instead of leaving an empty page. Otherwise the user stays on the page with
            // status reset to 0 and the message shown, and the page is rebuilt first only if
            // reload is requested.
            if (hasAutoLoginAccount() && !errorIntent.reload) {
                finishWithIntent(intent);
            } else {
                if (errorIntent.reload) {
                    refreshLogin();
                }
                setStatus(0);
                toast(errorIntent.message);
            }
        } else {
            if (hasAutoLoginAccount()) {
                finishWithIntent(intent);
            } else {
                // Other results, such as a cancelled channel, rebuild the page only when no view
                // exists yet or the QR code page is showing.
                if (loginView == null || loginView.isQrCodeShowing()) {
                    refreshLogin();
                }
                setStatus(0);
            }
        }
    }

    private boolean isSkipLogin() {
        return false;
    }

    /**
     * Requires a built model whose needsPrivacyTip is true, plus exactly one restricted-type entry
     * as found by getSingleAccount.
     */
    private boolean hasAutoLoginAccount() {
        return loginModel != null
                && loginModel.needsPrivacyTip()
                && getSingleAccount() != null;
    }

    public boolean tryDirectLogin() {
        LoginEntry loginEntry = getSingleAccount();
        if (loginEntry != null) {
            handleErrorCode(loginEntry.channelId);
            return true;
        }
        return false;
    }

    /**
     * Returns an entry only when availableModes is 2, no account is stored for the channel, the
     * page is not single, and there is exactly one group holding exactly one entry whose channel
     * is a restricted type. For example, two groups, or one group with two entries, give null.
     */
    private LoginEntry getSingleAccount() {

        if (config.availableModes != 2)
            return null;

        if (currentAccount != null || loginResponse.single || loginResponse.groups.size() != 1)
            return null;

        ArrayList<LoginEntry> entries = loginResponse.groups.get(0).entries;
        if (entries.size() != 1)
            return null;

        LoginEntry loginEntry = entries.get(0);
        if (loginEntry != null && LoginTypes.isRestrictedType(loginEntry.channelId))
            return loginEntry;
        return null;
    }

    private void refreshLogin() {
        reloadLoginView(false);
    }

    /**
     * The logout callback runs before the result is dispatched, so the caller learns that the
     * previous session ended before it receives the new outcome. The DaShen flag is cleared so
     * that a later reload does not start that login again.
     */
    void finishWithIntent(ActivityResultHandler intent) {
        if (((ActionParams) params).callback != null && isAccountChanged()) {
            ((ActionParams) params).callback.onLogout(currentAccount.uid, false);
        }
        ((ActionParams) params).dispatchResult(activity, intent);
        MpayRouter.getInstance().daShenLogin.setShouldDaShenLogin(false);

        // Only close and reload outcomes are reported as a cancelled login.
        if (intent instanceof CloseResult || intent instanceof ReloadIntent) {
            StatsTracker.reportLoginFinish(activity, ((ActionParams) params).getGameId(), (Integer) null, "cancel");
        }
    }

    /**
     * Orientation recorded at the last reload, used by onConfigurationChanged to decide whether to
     * rebuild.
     */
    private boolean isLandscape = false;
    boolean isOnePassLogin = false;

    private void reloadLoginView(boolean reloadAccountListData) {
        // (answers true once the activity is finishing or destroyed)
        if (isNetworkAvailable()) {
            return;
        }
        // The store is refreshed before it is listed, so the list, the current account and the
        // model all come from the same state.
        dataSource.accounts().refresh(activity, config);
        accountList = dataSource.accounts().list(config.accountLimit);

        currentAccount = dataSource.accounts().findByName(((ActionParams) params).getChannel());
        isLandscape = UiUtils.isLandscape(activity);

        boolean skipLogin = isSkipLogin();
        LoginConfig loginConfig = dataSource.getConfigStore().getLoginConfig();
        String appId = loginConfig.serviceRuleText;
        int loginFlags = loginConfig.serviceRuleStatus;
        // The model takes the provider lists of channel details 7 and 14, all server entries, and
        // the resolved title of entry 1, along with the service rule text and status from a
        // freshly read login config.
        loginModel = new LoginView.LoginParams(loginResponse,
                serverConfig.getChannelDetail(7).getProviderList(),
                serverConfig.getChannelDetail(14).getProviderList(),
                serverConfig.entries,
                serverConfig.findEntry(1).resolveTitle(activity),
                skipLogin, appId, loginFlags);
        // Scan and ticket modes start with the privacy box already checked and skip the
        // stored-account and one-pass setup below.
        loginModel.setPrivacyChecked(isScanOrTicketOtherLogin());

        if (!isScanOrTicketOtherLogin()) {
            loginModel.setUserAndAccount(dataSource.accounts().findAccount(((ActionParams) params).getChannel()), accountList);

            // The one-pass option is offered only when the extra carries both a ursId and an
            // entryKey, and the common config knows that entry key. The title and URL come from
            // the config entry.
            if (((ActionParams) params).extraOnePass != null && !TextUtils.isEmpty(((ActionParams) params).extraOnePass.ursId) && !TextUtils.isEmpty(((ActionParams) params).extraOnePass.entryKey)) {
                CommonConfigStore commonConfigStore = new CommonConfigStore(activity);
                CommonConfig commonConfig = commonConfigStore.getCommonConfig();

                CommonConfig.EntryInfo entryInfo = commonConfig.getOnePassEntry(((ActionParams) params).extraOnePass.entryKey);
                if (entryInfo != null) {
                    this.isOnePassLogin = ((ActionParams) params).extraOnePass.onePassEnabled;
                    loginModel.setOneKeyParams(((ActionParams) params).extraOnePass.ursId, entryInfo.title, entryInfo.url);
                }
            }

            // A direct channel launch here returns before any view is created or refreshed.
            if (loginModel.needsPrivacyTip()) {
                if (tryDirectLogin()) {
                    return;
                }
            }
        }

        // With reloadAccountListData and an existing view, the same view is updated and its user
        // page redrawn. Otherwise a new view is created and shown, which is also what every
        // refreshLogin call does.
        if (reloadAccountListData && loginView != null) {
            loginView.setData(loginModel);
            loginView.refreshUserPage();
        } else {
            loginView = new LoginView(activity, loginModel, viewListener, createLoginStyle(this.config));
            loginView.show();
        }

        // Direct re-login logs in with the account for lastUid, or with the first listed account
        // when there is none. An empty account list passes null.
        if (ActionParams.ActionType.DIRECT_RE_LOGIN == ((ActionParams) params).action) {
            setStatus(4);
            Account defaultAccount = null;
            if (!TextUtils.isEmpty(accountList.lastUid)) {
                defaultAccount = dataSource.accounts().findAccount(accountList.lastUid);
            }
            handleExpiredAccount(defaultAccount != null ? defaultAccount
                    : (accountList.accounts.isEmpty() ? null : accountList.accounts.get(0)), null);
        }

        // A pending DaShen login opens channel 24 once, and the flag is cleared right after so
        // that later reloads do not open it again.
        if (MpayRouter.getInstance().daShenLogin.isShouldDaShenLogin()) {
            handleErrorCode(24);
            MpayRouter.getInstance().daShenLogin.setShouldDaShenLogin(false);
        }
    }

    private void reloadAfterChange() {
        reloadLoginView(true);
    }

    private LoginView.LoginCallback viewListener = new ViewListener(this);

    /**
     * Errors from a channel launch only show their message and keep the page open. Every other
     * result goes to the activity result path.
     */
    private LoginManager.ActivityResultCallback resultListener = new LoginManager.ActivityResultCallback() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler intent) {
            if (intent instanceof ErrorIntent) {
                toast(((ErrorIntent) intent).message);
            } else {
                LoginPresenter.this.onActivityResult(requestCode, resultCode, data, intent);
            }
        }
    };

    protected ActionParams buildLoginIntent(Intent intent) {
        return new ActionParams(intent);
    }

    /**
     * Code 10001 (the "more" entry) opens the second channel page instead of a channel. Every other code is launched as
     * a login channel with request code 6.
     */
    void handleErrorCode(int errorCode) {
        if (10001 == errorCode) {
            loginView.showMoreChannel();
        } else {
            LoginManager.LoginChannelParams loginChannelParams = new LoginManager.LoginChannelParams(errorCode, true, false);
            LoginManager.getInstance().startLoginChannelWithParams(activity, ((ActionParams) params).getAuthIntent(), loginChannelParams, 6, resultListener);
        }
    }

    /**
     * Runs SaveGuestPictureGuideTask for the account. Its login callback sends a successful
     * session through handleLoginResponse with request code 4, and its guide listener opens the
     * bind activity with request code 12.
     */
    private void loginByAccount(final Account account) {
        BaseLoginTask.LoginCallback loginCallback = new BaseLoginTask.LoginCallback() {
            @Override
            public void onSuccess(String sessionId, LoginStateResponse loginStateResponse) {
                LoginManager.getInstance().handleLoginResponse(
                        activity,
                        ((ActionParams) params).getAuthIntent(),
                        sessionId, loginStateResponse,
                        null, 4,
                        new LoginManager.ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler result) {
                                LoginPresenter.this.onActivityResult(requestCode, resultCode, data, result);
                            }
                        });
            }

            @Override
            public void onFailure(final ResultCallback2.ErrorCode errorCode, final String message) {
                // handleLoginError runs first, and onDone then decides the next step from the
                // store state after that handling.
                LoginManager.getInstance().handleLoginError(
                        activity,
                        ((ActionParams) params).getAuthIntent(),
                        errorCode, account,
                        null, 4,
                        new LoginManager.ActionCallback() {
                            @Override
                            public void onDone() {
                                // The account is looked up again by uid, because the error
                                // handling may have changed or removed it.
                                Account realAccount = dataSource.accounts().findAccount(account.uid);
                                // If the account still exists and the error is not about deletion,
                                // the stored token is copied onto the account. An empty token with
                                // an available channel for its login type starts a channel
                                // re-login that carries the message. Anything else just shows the
                                // message.
                                if (realAccount != null && errorCode != ResultCallback2.ErrorCode.ERR_ACCOUNT_IN_DELETION
                                        && errorCode != ResultCallback2.ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                                    account.token = realAccount.token;
                                    if (serverConfig != null && serverConfig.hasEntry(activity, account.loginType) && TextUtils.isEmpty(account.token)) {
                                        handleExpiredAccount(account, message);
                                    } else {
                                        toast(message);
                                    }
                                } else {
                                    // A deleted account with loginType 2 gets a blocking alert
                                    // instead of a toast. In every branch here the page is then
                                    // reloaded in place so that the removed account disappears.
                                    if (account.loginType == 2 && errorCode == ResultCallback2.ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                                        new Alerters(activity).showAlert(PluginHelper.getString(activity, R.string.netease_mpay__login_guest_account_has_been_deleted_tips),
                                                PluginHelper.getString(activity, R.string.netease_mpay__ok));
                                    } else {
                                        toast(message);
                                    }
                                    reloadAfterChange();
                                }
                            }
                        });
            }
        };
        SaveGuestPictureGuideTask.GuideListener guideListener = new SaveGuestPictureGuideTask.GuideListener() {

            @Override
            public void onDone() {
                LoginManager.getInstance().startBindActivity(activity,
                        ((ActionParams) params).getSource(),
                        true,
                        null,
                        new ActivityLauncher.LaunchOptions(true),
                        12);
            }
        };
        new SaveGuestPictureGuideTask(
                activity,
                ((ActionParams) params).getGameId(),
                ((ActionParams) params).getChannel(),
                account,
                true,
                loginCallback,
                guideListener).execute();
    }

    /**
     * Branches are tried in order. A non-empty token logs in silently. A mobile account of a
     * privileged type shows an error and the current page. An account whose login type has a
     * server entry reopens that channel, prefilled from the account. Everything else, including a
     * null account, only shows an error.
     */
    void handleExpiredAccount(Account account, String message) {
        if (account != null && !TextUtils.isEmpty(account.token)) {
            loginByAccount(account);
        } else if (account != null && MobileBasePayload.isMobileAccount(account) && LoginTypes.isPrivilegedType(account.loginType)) {
            toast(PluginHelper.getString(activity, R.string.netease_mpay__err_login_expired_and_login_by_mobile));
            loginView.showCurrentPage();
        } else if (account != null && serverConfig != null && serverConfig.hasEntry(activity, account.loginType)) {
            // By this point the token is empty, so the third argument is false. The message is
            // passed as extra so the channel can show why login is needed again.
            LoginManager.LoginChannelParams loginChannelParams = new LoginManager.LoginChannelParams(account.loginType,
                    false, !TextUtils.isEmpty(account.token))
                    .fillFromAccount(account).setExtra(message);

            LoginManager.getInstance().startLoginChannelWithParams(activity,
                    ((ActionParams) params).getAuthIntent(), loginChannelParams, 6, resultListener);
        } else {
            toast(PluginHelper.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
    }

    private void handleAccountIntent(LoginSuccessResult loginSuccessResult) {
        // Extra handling applies only when channel flags are enabled and the returned login
        // channel is not valid. Otherwise the result is passed on unchanged.
        if (ChannelFlags.isEnabled() && !Account.isLoginChannelValid(loginSuccessResult.loginChannel)) {
            // With a forced platform enabled, both the result and the stored account for the
            // channel get that platform, and the account is saved before finishing.
            if (ServerConfig.ForcedPlatform.isForcedMuMuEnabled()) {
                Account account = dataSource.accounts().findAccount(((ActionParams) params).getChannel());
                if (account != null) {
                    loginSuccessResult.platform = ServerConfig.ForcedPlatform.getForcedMuMuPlatform();
                    account.platform = ServerConfig.ForcedPlatform.getForcedMuMuPlatform();
                    dataSource.accounts().save(account, ((ActionParams) params).getChannel(), true);
                }
            } else if (serverConfig.pinned && !((ActionParams) params).isGuestBind && -1 == loginSuccessResult.platform) {
                Account discarded = dataSource.accounts().findAccount(loginSuccessResult.uid);
                if (discarded != null) {
                    dataSource.accounts().remove(discarded.name, null);
                }
                refreshLogin();
                return;
            }
            finishWithIntent(loginSuccessResult);
        } else {
            finishWithIntent(loginSuccessResult);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Logger2.log("RECEIVER_TAGKEY_LOGIN_ACTIVITY" + intent.toString());
            WidgetUtils.AccountIntentInfo accountIntentInfo = WidgetUtils.parseAccountIntent(intent);
            if (accountIntentInfo.isDeleted || accountIntentInfo.isInDeletion) {
                reloadAfterChange();
            }
        }
    };

    @Override
    public void onDestroy() {
        // The caller's callback is removed by id so that the manager does not keep calling into
        // this finished screen.
        if (((ActionParams) params).callback != null && LoginManager.getInstance().authenticationCallbacks != null) {
            LoginManager.getInstance().authenticationCallbacks.removeCallback(((ActionParams) params).callbackId);
        }
        WidgetUtils.unregisterReceiver(activity, "KEY_LOGIN_ACTIVITY");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration ORIENTATION_LANDSCAPE is 2, so the page is rebuilt only when the
        // orientation differs from the one recorded at the last reload.
        if (loginView != null && isLandscape != (2 == activity.getResources().getConfiguration().orientation)) {
            refreshLogin();
        }
    }

    @Override
    public boolean onBackPressedHandled() {
        // Back first walks the view's page history and closes with a cancel result only when none
        // is left. It always reports the event as handled.
        if (loginView != null && loginView.hasPageHistory()) {
            loginView.onBack();
        } else {
            finishWithIntent(new CloseResult());
        }
        return true;
    }
}
