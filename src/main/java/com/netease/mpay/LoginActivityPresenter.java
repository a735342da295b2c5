/*
 * Runs the SDK login screen. onCreate checks the launch parameters, may log out the account being
 * switched, loads and filters the game's login channels, picks an entry page and builds a
 * LoginView. It closes at once when there is no callback, no game id or no usable channel. View
 * events arrive through loginViewListener, which starts account, mobile, quick-pass, QR or channel
 * logins as background tasks or launched activities. Their outcomes come back through onResult or
 * loginResultListener and end in handleIntent, which passes the result to the caller and marks the
 * login finished. updateLoginView refreshes the shared fields accountList, loginView and
 * switchedAccount, and the listener callbacks read them.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.response.AccountList;
import com.netease.mpay.config.model.AgreementState;
import com.netease.mpay.config.model.CommonConfig;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.config.model.MobileBasePayload;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.logintype.LoginTypes;
import com.netease.mpay.intent.AccountLoginIntent;
import com.netease.mpay.intent.ActionParams;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.ErrorIntent;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.intent.QrLoginParams;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.intent.SmsPreferIntent;
import com.netease.mpay.intent.TicketIntent;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.LoginEntry;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.server.response.Mobile2LoginResponse;
import com.netease.mpay.server.response.MobileLoginResponse;
import com.netease.mpay.server.response.OrderDetail;
import com.netease.mpay.task.AccountLoginTask;
import com.netease.mpay.task.AccountQueryTask;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.ClearAccountsTask;
import com.netease.mpay.task.GameInfoTask;
import com.netease.mpay.task.QuickLoginPrefetchTask;
import com.netease.mpay.task.QuickPassLogin;
import com.netease.mpay.task.RuleLinks;
import com.netease.mpay.task.SaveGuestPictureGuideTask;
import com.netease.mpay.task.ServiceRuleConfirmDialog;
import com.netease.mpay.task.callback.ResultCallback;
import com.netease.mpay.view.login.LoginView;
import com.netease.mpay.view.login2.UrsLoginPage;
import com.netease.mpay.view.widget.PhoneInputHelper;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.ChannelFlags;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;

public class LoginActivityPresenter extends BaseLoginActivity {
    /**
     * createArgs delegates to this method, so every params object that this class casts to
     * ActionParams is built here from the launch intent.
     */
    protected ActionParams createLoginParams(Intent intent) {
        return new ActionParams(intent);
    }

    /**
     * Rebuilt on each updateLoginView call from the entry page, channel flags and current rule
     * settings, then handed to a new view or to LoginView.update.
     */
    private LoginView.LoginParams loginViewParams = null;
    /**
     * Orientation recorded when the view was last built. onConfigurationChanged compares it with
     * the new orientation to decide whether to rebuild.
     */
    private boolean landscape = false;
    /**
     * Set from the one-pass extras in updateLoginView or from the quick-login prefetch result. Its
     * current value is passed to QuickPassLogin when a quick login starts.
     */
    boolean switchedAccount = false;
    /**
     * Entry page chosen once in onCreate. isNoLoginType checks it, and every LoginParams built
     * later reuses it.
     */
    private LoginEntry.EntryPage loginTypeInfo;
    /**
     * Holds the filtered copy made in onCreate. Channel flags, icons and entry checks all read it.
     * The local LoginConfig in updateLoginView shadows this name.
     */
    LoginChannels loginConfig;
    /**
     * Created in onCreate for the launch's game id. It supplies the stored accounts and the config
     * store for the rest of the presenter.
     */
    AccountStore accountManager;
    /**
     * Snapshot taken in updateLoginView and capped by accountLimit. onDeleteAccount edits it in
     * place, and the direct re-login path reads its lastAccountId and first entry.
     */
    AccountList accountList;
    private Account currentAccount;
    /**
     * Read once in onCreate. It supplies closeOnSwitch, entryMode, accountLimit and the view
     * options. The mobile callbacks act only while it is non-null.
     */
    LoginConfig gameUserInfo;
    /**
     * Null until updateLoginView first builds a view, which is why several callers check it before
     * use.
     */
    LoginView loginView;

    /**
     * All real setup waits for onCreate, because the parameters are only available after the base
     * class has created them.
     */
    public LoginActivityPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // 2 is Configuration.ORIENTATION_LANDSCAPE. For example, with landscape false and a new
        // orientation of 2 the values differ, so showLoginInit builds a fresh view for the new
        // layout. Nothing is rebuilt before the first view exists.
        if (loginView != null && landscape != (2 == activity.getResources().getConfiguration().orientation))
            showLoginInit();
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Without a callback or a game id nothing can receive the outcome, so the activity
        // finishes straight away with a CloseResult.
        if (((ActionParams) params).callback == null || ((ActionParams) params).getGameId() == null) {
            new CloseResult().finishWithResult(activity);
            return;
        }

        accountManager = new AccountStore(activity, ((ActionParams) params).getGameId());
        gameUserInfo = accountManager.getConfigStore().getLoginConfig();

        // For a switch-account launch, the account stored under the channel name is logged out
        // first and the callback gets onLogout. The boolean tells the callback whether the screen
        // closes as a result.
        if (ActionParams.ActionType.SWITCH_ACCOUNT == ((ActionParams) params).action) {
            Account accountToLogout = accountManager.accounts().findByName(((ActionParams) params).getChannel());
            if (accountToLogout != null && !TextUtils.isEmpty(accountToLogout.id)) {
                accountManager.accounts().logout(accountToLogout.id, ((ActionParams) params).getChannel());
                if (((ActionParams) params).callback != null) {
                    // With closeOnSwitch set, the flow stops after the logout and returns a
                    // CloseResult instead of showing the login page.
                    if (gameUserInfo.closeOnSwitch) {
                        ((ActionParams) params).callback.onLogout(accountToLogout.id, true);
                        new CloseResult().finishWithResult(activity);
                        return;
                    }
                    ((ActionParams) params).callback.onLogout(accountToLogout.id, false);
                }
            }
        }

        loginConfig = LoginChannels.load(activity, ((ActionParams) params).getGameId());
        // applyFilter below changes this copy, not the object that load returned.
        loginConfig = loginConfig.copy();

        loginConfig.applyFilter(ServerConfig.channelFilter);

        // entryMode 1 passes false to getEntryPage. Any other value passes true.
        loginTypeInfo = loginConfig.getEntryPage(activity, gameUserInfo.entryMode != 1);

        // When the page has no usable first item there is nothing to show, so the screen closes
        // instead of opening an empty view.
        if (isNoLoginType(loginTypeInfo)) {
            new CloseResult().finishWithResult(activity);
            return;
        }

        showLoginInit();

        // A non-empty reason from the caller appears as a toast over the page just built.
        if (!TextUtils.isEmpty(((ActionParams) params).reason)) {
            toast(((ActionParams) params).reason);
        }
        SdkContext.getInstance().onLoginShown();
    }

    /**
     * Passing false makes updateLoginView build a brand-new LoginView and drop any page state the
     * old one held. updateLoginViewKeepState is the in-place variant.
     */
    private void showLoginInit() {
        updateLoginView(false);
    }

    /**
     * Routes results from launched activities. A login success goes through the platform rules in
     * onAccountLoginIntent, and a ReloadIntent goes straight to the caller. An ErrorIntent shows
     * its message and rebuilds the page only when its reload flag is set. Any other result only
     * makes sure a view exists. The error and fallback paths both reset the status to 0.
     */
    @Override
    protected void onResult(ActivityResultHandler result) {
        if (result instanceof LoginSuccessResult) {
            onAccountLoginIntent((LoginSuccessResult) result);
        } else if (result instanceof ReloadIntent) {
            handleIntent(result);
        } else if (result instanceof ErrorIntent) {
            if (((ErrorIntent) result).reload)
                showLoginInit();
            setStatus(0);
            toast(((ErrorIntent) result).message);
        } else {
            if (loginView == null)
                showLoginInit();
            setStatus(0);
        }
    }

    @Override
    protected BaseIntentParams createArgs(Intent intentData) {
        return createLoginParams(intentData);
    }

    /**
     * Before the base resume runs, the manager's authentication callbacks get onClose with the
     * current resultData. This happens only while this launch has a callback and the manager has
     * callbacks registered.
     */
    @Override
    public void onResume() {
        if (((ActionParams) params).callback != null && LoginManager.getInstance().authenticationCallbacks != null) {
            LoginManager.getInstance().authenticationCallbacks.onClose(((ActionParams) params).resultData);
        }
        super.onResume();
    }

    /**
     * Applies platform rules to a successful login before handing it on, and only when
     * ChannelFlags is enabled and the login channel is not excluded. With a forced platform, the
     * result and the stored account take that platform. Without one, a pinned config with no skip
     * flag rejects a result whose platform is -1. That uid is logged out and the page is rebuilt,
     * so the caller never receives the result.
     */
    private void onAccountLoginIntent(final LoginSuccessResult loginSuccessResult) {
        if (ChannelFlags.isEnabled() && !Account.isChannelExcluded(loginSuccessResult.loginChannel)) {
            if (ServerConfig.ForcedPlatform.isSet()) {
                Account account = accountManager.accounts().findByName(((ActionParams) params).getChannel());

                // Both the result's platform and the save depend on an account existing under the
                // channel name. Without one, the result passes on unchanged.
                if (account != null) {
                    loginSuccessResult.platform = ServerConfig.ForcedPlatform.get();
                    account.platform = ServerConfig.ForcedPlatform.get();
                    accountManager.accounts().save(account, ((ActionParams) params).getChannel(), true);
                }
            } else if (loginConfig.pinned && !((ActionParams) params).skipPlatformCheck && -1 == loginSuccessResult.platform) {
                accountManager.accounts().logout(loginSuccessResult.uid, ((ActionParams) params).getChannel());
                showLoginInit();
                return;
            }
        }
        handleIntent(loginSuccessResult);
    }

    /**
     * True when the entry page has no items, or its first item is null or has no channels. The
     * checks run in that order, so each dereference is guarded. Only the first item is inspected,
     * so later items with channels do not count.
     */
    private static boolean isNoLoginType(LoginEntry.EntryPage entryPage) {
        return entryPage.items == null || entryPage.items.isEmpty() || entryPage.items.get(0) == null ||
                entryPage.items.get(0).channels == null || entryPage.items.get(0).channels.isEmpty();
    }

    /**
     * Updates and refreshes the existing view instead of replacing it. The failed stored-account
     * login path uses this to keep the page as the user left it.
     */
    private void updateLoginViewKeepState() {
        updateLoginView(true);
    }

    /**
     * Single exit for outcomes. The result goes to the caller through dispatchResult, and
     * SdkContext is told the login finished. A CloseResult or ReloadIntent is also counted as a
     * "cancel" event for the game.
     */
    private void handleIntent(ActivityResultHandler result) {
        ((ActionParams) params).dispatchResult(activity, result);

        SdkContext.getInstance().onLoginFinished();
        if (result instanceof CloseResult || result instanceof ReloadIntent)
            StatsTracker.trackEvent((Context) activity, ((ActionParams) params).getGameId(), (Integer) null, "cancel");
    }

    /**
     * Reloads the account snapshot, orientation and rule settings, then builds LoginParams. With
     * stateChanged false, or before any view exists, a new LoginView is created and shown.
     * Otherwise the current view is updated with the new parameters and refreshed.
     */
    private void updateLoginView(boolean stateChanged) {
        if (isNetworkAvailable())
            return;

        // accountLimit caps how many stored accounts the page lists.
        accountList = accountManager.accounts().list(gameUserInfo.accountLimit);
        currentAccount = accountManager.accounts().findByName(((ActionParams) params).getChannel());
        landscape = UiUtils.isLandscape((Context) activity);

        // Re-read from the config store here rather than taken from gameUserInfo, so the rule text
        // and status come from the latest saved config.
        LoginConfig loginConfig = accountManager.getConfigStore().getLoginConfig();
        String service_rule_text = loginConfig.serviceRuleText;
        int service_rule_status = loginConfig.serviceRuleStatus;

        // The channel 7 and 14 enabled flags, the extra channels list and entry 1's availability
        // are passed by position, followed by the service-rule text and status.
        loginViewParams =
                new LoginView.LoginParams(loginTypeInfo, this.loginConfig.getChannel(7).isEnabled(),
                        this.loginConfig.getChannel(14).isEnabled(), this.loginConfig.moreChannels,
                        this.loginConfig.getEntry(1).isAvailable(activity), false,
                        service_rule_text, service_rule_status);


        // One-pass extras apply only when ursId and entryKey are both non-empty and the key
        // matches an entry in the common config. Only then is the quick-login row pre-filled and
        // switchedAccount set from the extras.
        if (((ActionParams) params).extraOnePass != null && !TextUtils.isEmpty(((ActionParams) params).extraOnePass.ursId) &&
                !TextUtils.isEmpty(((ActionParams) params).extraOnePass.entryKey)) {
            CommonConfig.EntryInfo area = new CommonConfigStore(activity).load().findEntry(((ActionParams) params).extraOnePass.entryKey);
            if (area != null) {
                switchedAccount = ((ActionParams) params).extraOnePass.onePassEnabled;
                loginViewParams.setQuickLoginInfo(((ActionParams) params).extraOnePass.ursId, area.title, area.url);
            }
        }

        if (!stateChanged || loginView == null) {
            // 登录页
            loginView = new LoginView(activity, loginViewParams, loginViewListener, buildViewOptions(gameUserInfo));

            loginView.show();
        } else {
            loginView.update(loginViewParams);
            loginView.refresh();
        }

        // A direct re-login starts right after the view is shown. It uses the last account id when
        // it still resolves, otherwise the first listed account. An empty account list passes null.
        if (ActionParams.ActionType.DIRECT_RE_LOGIN == ((ActionParams) params).action) {
            setStatus(4);
            Account lastValidAccount = null;
            if (!TextUtils.isEmpty(accountList.lastAccountId)) {
                lastValidAccount = accountManager.accounts().findAccount(accountList.lastAccountId);
            }
            loginWithFallback(lastValidAccount != null ? lastValidAccount
                    : (accountList.accounts.isEmpty() ? null : accountList.accounts.get(0)), null);
            return;
        }
    }

    /**
     * Turns view events into presenter actions. Each callback reads the shared params,
     * loginConfig, accountManager or accountList. Most paths end in handleIntent or in an activity
     * launched with a request code.
     */
    private LoginView.LoginCallback loginViewListener = new LoginView.LoginCallback() {
        @Override
        public void onRegisterClick() {
            // Registration opens in its own activity under request code 8, carrying the auth
            // intent from the launch parameters.
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.RegistrationActivity, ((ActionParams) params).getAuthIntent(), null, Integer.valueOf(8));
        }

        @Override
        public void onRetry() {
            retryLogin(1);
        }

        @Override
        public boolean isQuickLoginAvailable() {
            return QuickLoginPrefetchTask.isSupported(activity, ((ActionParams) params).getGameId());
        }

        @Override
        public void onSwitchQuickLogin() {
            // Prefetches the quick-login info again. switchedAccount takes the reported flag even
            // when the area lookup fails. The view shows the operator and area only when the area
            // code resolves and both strings are non-empty; otherwise a toast suggests another
            // login method.
            new QuickLoginPrefetchTask(activity, ((ActionParams) params).getGameId(), 5, new QuickLoginPrefetchTask.PrefetchCallback() {
                @Override
                public void onResult(boolean switched, String operatorType, String areaCode) {
                    switchedAccount = switched;
                    CommonConfig.EntryInfo area = new CommonConfigStore(activity).load().findEntry(areaCode);
                    if (area != null && !TextUtils.isEmpty(operatorType) && !TextUtils.isEmpty(areaCode)) {
                        loginView.setQuickLoginInfo(operatorType, area.title, area.url);
                    } else {
                        toast(PluginHelper.getString(activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
                    }
                }
            }).start(false, false);
        }

        @Override
        public void onBack() {
            loginView.goBack();
        }

        @Override
        public void bindEntryView(View clickView, TextView editView, final LoginEntry entry) {
            entry.bindSubView(activity, ((ActionParams) params).getGameId(), clickView, editView);
        }

        @Override
        public void bindMainEntryView(View clickView, TextView editView, LoginEntry entry) {
            entry.bindView(activity, ((ActionParams) params).getGameId(), clickView, editView);
        }

        @Override
        public void onClose() {
            // Closing the view sends a ReloadIntent rather than a CloseResult. handleIntent still
            // counts it as a cancel.
            handleIntent(new ReloadIntent());
        }

        @Override
        public void onPrivacyRuleClick() {
            openRule(RuleLinks.RuleType.GLOBAL_PRIVACY_RULE);
            StatsTracker.getInstance().trackPageButtonClick(activity, "privacy_rule");
        }

        @Override
        public void onChannelClick(int resultCode) {
            // The view reports channel choices as codes, and handleResultCode decides between
            // expanding the list and starting that channel's login.
            handleResultCode(resultCode);
        }

        @Override
        public void onServiceRuleClick() {
            openRule(RuleLinks.RuleType.MOBILE_SERVICE_RULE);
            StatsTracker.getInstance().trackPageButtonClick(activity, "service_rule");
        }

        @Override
        public void onChannelEvent(int checkboxId, String s) {
        }

        @Override
        public void showToast(String mobile) {
            toast(mobile);
        }

        @Override
        public void onAgreementChanged(boolean agreePrivacy) {
            // Saves status 1 for accepted and 2 for declined, writes the whole agreement state
            // back, then logs "agree" or "disagree".
            AgreementState agreementState = accountManager.getConfigStore().getAgreementState();
            agreementState.status = agreePrivacy ? 1 : 2;
            accountManager.getConfigStore().saveAgreementState(agreementState);
            StatsTracker.getInstance().trackPageButtonClick(activity, agreePrivacy ? "agree" : "disagree");
        }

        @Override
        public void loadChannelIcon(final ImageView iconView, int channelId) {
            // Icons come from the filtered channel copy held in loginConfig, so they match the
            // channels the page was built from.
            loginConfig.getChannel(channelId).loadIcon(activity, ((ActionParams) params).getGameId(), iconView);
        }

        @Override
        public void onQrCodeLogin(QrCodeHelper.QrInfo qrInfo) {
            // QR login runs in its own activity under request code 6 with the scanned info and the
            // auth intent.
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.QrCodeLoginActivity,
                    new QrLoginParams(((ActionParams) params).getAuthIntent(), qrInfo), null, Integer.valueOf(6));
        }

        @Override
        public void onDeleteAccount(Account account) {
            if (account == null)
                return;

            // The account is removed from the in-memory snapshot, and ClearAccountsTask clears its
            // stored copy. Both steps happen only when a list exists.
            if (accountList != null && accountList.accounts != null) {
                accountList.accounts.remove(account);

                new ClearAccountsTask(activity, ((ActionParams) params).getGameId(), ((ActionParams) params).getChannel(), account, false).execute();
            }
            // When the list is missing or now empty, the view switches to its no-account state
            // instead of showing an empty list.
            if (accountList == null || accountList.accounts == null ||
                    accountList.accounts.size() < 1) {
                loginView.showNoAccount();
            }
        }

        @Override
        public void onResult(ActivityResultHandler result) {
            handleIntent(result);
        }

        @Override
        public void onQuickLogin(final String token) {
            // Runs the one-pass login with the view's token and the current switchedAccount. If
            // the number needs binding, MobileRelatedLoginActivity opens with a ticket from the
            // order detail under request code 1. Failure shows the message and calls
            // onQuickLoginFailed on the view. Success goes to onLoginSuccess.
            new QuickPassLogin(activity, ((ActionParams) params).getGameId(), ((ActionParams) params).getChannel(),
                    ((ActionParams) params).getExtraParams(), switchedAccount, token,
                    5, new QuickPassLogin.QuickPassCallback() {
                @Override
                public void onNeedMobileBind(OrderDetail orderDetail) {
                    MobileLoginResponse response = new MobileLoginResponse(orderDetail.ticket, true, true);
                    ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.MobileRelatedLoginActivity,
                            new TicketIntent(new SmsPreferIntent(((ActionParams) params).getAuthIntent(), orderDetail.mobile, null, SmsPreferIntent.MobileLoginFrom.LOGIN, response),
                                    orderDetail.relatedAccount, orderDetail.relatedType, orderDetail.relatedToken), null, Integer.valueOf(1));
                }

                @Override
                public void onFailure(ResultCallback.ErrorCode errorCode, String errorMsg) {
                    toast(errorMsg);
                    loginView.onQuickLoginFailed();
                }

                @Override
                public void onSuccess(String operatorType, LoginStateResponse loginStateResponse) {
                    LoginActivityPresenter.this.onLoginSuccess(operatorType, loginStateResponse);
                }
            }).execute();
        }

        @Override
        public void onMobileLogin(final String mobileToLogin) {
            // The mobile login type is recorded before validation, so an invalid number is still
            // recorded.
            SdkContext.getInstance().recordLoginType(7, false);

            // An invalid number stops here with a prompt, and no server query is made.
            if (PhoneInputHelper.isInvalid(mobileToLogin)) {
                toast(PluginHelper.getString(activity, R.string.netease_mpay__login_input_mobile));
                return;
            }

            // Asks the server about the number. With an existing account, the SMS login opens at
            // once when the agreement box is ticked, or after the view obtains agreement. Without
            // one, a ticked box leads to the service-rule dialog first. An unticked box goes to
            // requestAgreement with extra arguments, and its callback opens the SMS login
            // directly.
            new GameInfoTask(activity, ((ActionParams) params).getGameId(), ((ActionParams) params).getChannel(), mobileToLogin,
                    false, new ResultCallback<MobileLoginResponse>() {
                @Override
                public void onFailure(ResultCallback.ErrorCode code, String msg) {
                    toast(msg);
                }

                @Override
                public void onSuccess(final MobileLoginResponse data) {
                    // The response is acted on only while both loginView and gameUserInfo are set.
                    if (loginView != null && gameUserInfo != null) {
                        if (data.hasAccount) {
                            if (loginView.isAgreementChecked()) {
                                openMobileLogin(data, mobileToLogin);
                            } else {
                                loginView.requestAgreement(() -> openMobileLogin(data, mobileToLogin));
                            }
                        } else {
                            if (loginView.isAgreementChecked()) {
                                showServiceRuleDialog(data, mobileToLogin);
                            } else {
                                loginView.requestAgreement(() -> openMobileLogin(data, mobileToLogin), false, true,null);
                            }
                        }
                    }
                }

                // Confirm opens the SMS login, cancel leaves the page as it is, and the rule link
                // opens the built-in mobile service rule and logs the click.
                private void showServiceRuleDialog(final MobileLoginResponse data, String mobile) {
                    new ServiceRuleConfirmDialog(activity, new ServiceRuleConfirmDialog.ServiceRuleDialogListener() {
                        @Override
                        public void onConfirm() {
                            openMobileLogin(data, mobile);
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onRuleClick() {
                            openRule(RuleLinks.RuleType.MOBILE_SERVICE_RULE);
                            StatsTracker.getInstance().trackPageButtonClick(activity, "service_rule");
                        }
                    }).show();
                }

                // Opens the SMS login under request code 6, passing the number and the server
                // response in a SmsPreferIntent.
                private void openMobileLogin(final MobileLoginResponse data, String mobile) {
                    ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.MobileLoginActivity,
                            new SmsPreferIntent(((ActionParams) params).getAuthIntent(), mobile, null,
                                    SmsPreferIntent.MobileLoginFrom.LOGIN, data),
                            null, Integer.valueOf(6));
                }
            }).execute();
        }

        // Follows the same shape as onMobileLogin, but uses AccountQueryTask and
        // Mobile2LoginActivity and records no login type. Rule links open the ruleUrl from the
        // response instead of the built-in service rule.
        @Override
        public void onMobile2Login(final String mobileToLogin) {
            if (PhoneInputHelper.isInvalid(mobileToLogin)) {
                toast(PluginHelper.getString(activity, R.string.netease_mpay__login_input_mobile));
                return;
            }

            new AccountQueryTask(activity, ((ActionParams) params).getGameId(), ((ActionParams) params).getChannel(), mobileToLogin, false, new ResultCallback<Mobile2LoginResponse>() {
                @Override
                public void onFailure(ResultCallback.ErrorCode code, String msg) {
                    toast(msg);
                }

                @Override
                public void onSuccess(final Mobile2LoginResponse data) {
                    if (loginView != null && gameUserInfo != null) {
                        if (data.hasAccount) {
                            if (loginView.isAgreementChecked()) {
                                launchMobile2LoginActivity(data, mobileToLogin);
                            } else {
                                loginView.requestAgreement(() -> launchMobile2LoginActivity(data, mobileToLogin));
                            }
                        } else {
                            if (loginView.isAgreementChecked()) {
                                showServiceRuleDialog(data, mobileToLogin);
                            } else {
                                // Unlike the mobile flow, which passes null here, this call gives
                                // requestAgreement onServiceRuleAccepted as its last argument.
                                loginView.requestAgreement(() -> launchMobile2LoginActivity(data, mobileToLogin), false, true, () -> onServiceRuleAccepted(data));
                            }
                        }
                    }
                }

                private void showServiceRuleDialog(final Mobile2LoginResponse data, String mobile) {
                    new ServiceRuleConfirmDialog(activity, new ServiceRuleConfirmDialog.ServiceRuleDialogListener() {
                        @Override
                        public void onConfirm() {
                            launchMobile2LoginActivity(data, mobile);
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onRuleClick() {
                            // The rule link in this dialog opens the server-supplied ruleUrl
                            // rather than a built-in rule page.
                            onServiceRuleAccepted(data);
                        }
                    }).show();
                }

                private void launchMobile2LoginActivity(final Mobile2LoginResponse data, String mobile) {
                    ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.Mobile2LoginActivity,
                            new AccountLoginIntent(((ActionParams) params).getAuthIntent(), mobile, null,
                                    SmsPreferIntent.MobileLoginFrom.LOGIN, data),
                            null, Integer.valueOf(6));
                }

                private void onServiceRuleAccepted(Mobile2LoginResponse data) {
                    openUrl(data.ruleUrl);
                    StatsTracker.getInstance().trackPageButtonClick(activity, "service_rule");
                }
            }).execute();
        }

        @Override
        public void onAccountLogin(String account, String password, final UrsLoginPage.LoginListener loginListener) {
            // Checks run in this order: empty account, invalid account format, then empty
            // password. Each failure shows its own toast, and no task starts.
            if (TextUtils.isEmpty(account)) {
                toast(PluginHelper.getString(activity, R.string.netease_mpay__login_err_no_input_account));
                return;
            }
            if (!AccountNameHelper.isValid(account)) {
                toast(AccountNameHelper.formatError(activity, ((ActionParams) params).getGameId(),
                        R.string.netease_mpay__login_err_format_template, 1));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                toast(PluginHelper.getString(activity, R.string.netease_mpay__login_input_login_password));
                return;
            }
            // Success goes straight to handleIntent without passing through onAccountLoginIntent.
            // Failure shows the message and tells the page's listener through onLoginFailed.
            new AccountLoginTask(activity, ((ActionParams) params).getGameId(), ((ActionParams) params).getChannel(),
                    ((ActionParams) params).getExtraParams(), account, password, new BaseLoginTask.LoginCallback() {
                @Override
                public void onFailure(ResultCallback.ErrorCode errorCode, String errorMsg) {
                    toast(errorMsg);
                    loginListener.onLoginFailed();
                }

                @Override
                public void onSuccess(String extra, LoginStateResponse response) {
                    handleIntent(new LoginSuccessResult(extra, response));
                }
            }).execute();
        }

        @Override
        public void showDialog(String message, String positiveButton, DialogInterface.OnClickListener positiveButtonClick, String negativeButton, DialogInterface.OnClickListener negativeButtonClick, boolean cancelable) {
            // View dialogs use the base class's alert helper, so they share its buttons, listeners
            // and cancel behaviour.
            getAlertHelper().show(message, positiveButton, positiveButtonClick, negativeButton, negativeButtonClick, cancelable);
        }

        @Override
        public void onAccountSelected(final Account account) {
            // Records the account's login type with the flag true, then re-reads the account by
            // uid so the stored token is used. A uid no longer stored gives null, and
            // loginWithFallback answers that with the "login again" toast.
            SdkContext.getInstance().recordLoginType(account.loginType, true);

            loginWithFallback(accountManager.accounts().findAccount(account.uid), null);
        }

        @Override
        public void onOtherRuleClick(String url) {
            openUrl(url);
            StatsTracker.getInstance().trackPageButtonClick(activity, "other_rule");
        }
    };

    /**
     * Code 10001 expands the view to show all channels instead of starting a login. Any other code
     * goes into LoginChannelParams and starts through LoginManager under request code 6, with
     * results delivered to loginResultListener.
     */
    private void handleResultCode(int code) {
        if (10001 == code) {
            loginView.showAllChannels();
        } else {
            LoginManager.LoginChannelParams channelParams = new LoginManager.LoginChannelParams(code, true, false);

            LoginManager.getInstance().startLoginChannelWithParams(activity, ((ActionParams) params).getAuthIntent(),
                    channelParams, Integer.valueOf(6), loginResultListener);
        }
    }

    /**
     * An error from a channel login only shows a toast and leaves the page open. Every other
     * result is passed back into onActivityResult.
     */
    private LoginManager.ActivityResultCallback loginResultListener = new LoginManager.ActivityResultCallback() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler result) {
            if (result instanceof ErrorIntent) {
                toast(((ErrorIntent) result).message);
            } else {
                LoginActivityPresenter.this.onActivityResult(requestCode, resultCode, data, result);
            }
        }
    };

    /**
     * Chooses how to log in to a stored account, in order. A non-empty token logs in directly
     * through loginByAccount. A mobile account with a mobile login type gets an expiry toast and
     * the view's mobile form. A null account, missing config or unknown entry gets the "login
     * again" toast. Otherwise the account's channel login restarts with its details and extra.
     */
    private void loginWithFallback(final Account curAccount, final String extra) {
        if (curAccount != null && !TextUtils.isEmpty(curAccount.token)) {
            loginByAccount(curAccount);
        } else if (curAccount != null && MobileBasePayload.isMobileAccount(curAccount) && LoginTypes.isMobileType(curAccount.loginType)) {
            toast(PluginHelper.getString(activity, R.string.netease_mpay__err_login_expired_and_login_by_mobile));
            loginView.switchToMobileLogin();
        } else if (null == curAccount || null == loginConfig || !loginConfig.hasEntry(activity, curAccount.loginType)) {
            toast(PluginHelper.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        } else {
            // The third flag is true only for a non-empty token. Here the token is always empty, so
            // it is false.
            LoginManager.LoginChannelParams channelParams = new LoginManager.LoginChannelParams(curAccount.loginType, false,
                    !TextUtils.isEmpty(curAccount.token)).fillFromAccount(curAccount).setExtra(extra);

            LoginManager.getInstance().startLoginChannelWithParams(activity, ((ActionParams) params).getAuthIntent(), channelParams,
                    Integer.valueOf(6), loginResultListener);
        }
    }

    /**
     * Logs in with the stored token through SaveGuestPictureGuideTask. Its guide listener opens
     * the bind activity under request code 12 with launch option true.
     */
    private void loginByAccount(final Account account) {
        BaseLoginTask.LoginCallback loginCallback = new BaseLoginTask.LoginCallback() {
            @Override
            public void onFailure(ResultCallback.ErrorCode errCode, String errMsg) {
                // Errors go to LoginManager.handleLoginError first, and onDone then re-reads the
                // account by uid. If the account is gone, or the error says it is being or has
                // been deleted, a message is shown and the page is refreshed in place. That
                // message is an alert for loginType 2 with ERR_ACCOUNT_HAS_BEEN_DELETED, and a
                // toast otherwise.
                LoginManager.getInstance().handleLoginError(activity, ((ActionParams) params).getAuthIntent(), errCode, account, null,
                        Integer.valueOf(4), new LoginManager.ActionCallback() {
                            @Override
                            public void onDone() {
                                Account afterHandleAccount = accountManager.accounts().findAccount(account.uid);
                                if (afterHandleAccount == null || errCode == ResultCallback.ErrorCode.ERR_ACCOUNT_IN_DELETION || errCode == ResultCallback.ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                                    if (account.loginType == 2 &&
                                            errCode == ResultCallback.ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                                        new Alerters(activity).showAlert(
                                                PluginHelper.getString(activity, R.string.netease_mpay__login_guest_account_has_been_deleted_tips),
                                                PluginHelper.getString(activity, R.string.netease_mpay__ok));
                                    } else
                                        toast(errMsg);
                                    updateLoginViewKeepState();
                                    return;
                                }
                                // The token is refreshed from the store. When it is now empty and
                                // the channel still has an entry, loginWithFallback retries with
                                // errMsg as extra. Because the token is empty, the retry cannot
                                // come back here through the direct-token branch. Otherwise only
                                // the message is shown.
                                account.token = afterHandleAccount.token;
                                // 重新普通账号登录
                                if (loginConfig != null && loginConfig.hasEntry(activity, account.loginType) && TextUtils.isEmpty(account.token))
                                    loginWithFallback(account, errMsg);
                                else
                                    toast(errMsg);
                            }
                        });
            }

            @Override
            public void onSuccess(String extra, final LoginStateResponse response) {
                // A successful response is handled by LoginManager under request code 4, and its
                // resulting handler is fed back into onActivityResult.
                LoginManager.getInstance().handleLoginResponse(activity, ((ActionParams) params).getAuthIntent(), extra, response, null,
                        Integer.valueOf(4), new LoginManager.ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler result) {
                                LoginActivityPresenter.this.onActivityResult(requestCode, resultCode, data, result);
                            }
                        });
            }
        };

        SaveGuestPictureGuideTask.GuideListener guideListener = new SaveGuestPictureGuideTask.GuideListener() {
            @Override
            public void onShowGuide() {
                LoginManager.getInstance().startBindActivity(activity, ((ActionParams) params).getBindParams(), true, null,
                        new ActivityLauncher.LaunchOptions(true), Integer.valueOf(12));
            }
        };

        new SaveGuestPictureGuideTask(activity, ((ActionParams) params).getGameId(), ((ActionParams) params).getChannel(),
                account, true, loginCallback, guideListener).execute();
    }

    /**
     * Back first steps back inside the view. When the view cannot go back, or does not exist yet,
     * the screen exits with a CloseResult, which is counted as a cancel. The press is always
     * reported as handled.
     */
    @Override
    public boolean onBackPressedHandled() {
        if (null != loginView && loginView.canGoBack()) {
            loginView.goBack();
        } else {
            handleIntent(new CloseResult());
        }
        return true;
    }
}
