/*
 * Runs a one-tap mobile login screen. On creation it loads per-game account and login settings and
 * the common config, then starts a quick-login prefetch. Only when that prefetch reports back does
 * it build and show a SelfCheckPresenter panel. The panel's callbacks send user actions back here:
 * opening rule pages and links, recording button clicks, saving the agreement checkbox state, and
 * running a quick-pass login with a token. They also cover retrying the prefetch and looking up a
 * typed phone number before launching MobileLoginActivity. Results go to inherited handlers such
 * as handleLoginResult and handleLoginError, or to other screens through ActivityLauncher.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.LoginIntentParams;
import com.netease.mpay.intent.SmsPreferIntent;
import com.netease.mpay.intent.TicketIntent;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.server.response.MobileLoginResponse;
import com.netease.mpay.server.response.OrderDetail;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.config.model.CommonConfig;
import com.netease.mpay.config.model.FilterConfig;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.task.GameInfoTask;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.task.QuickLoginPrefetchTask;
import com.netease.mpay.task.QuickPassLogin;
import com.netease.mpay.task.ServiceRuleConfirmDialog;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login.SelfCheckPresenter;
import com.netease.mpay.view.widget.PhoneInputHelper;
import com.netease.mpay.widget.StatsTracker;

public class OneKeyLoginActivity extends BaseLoginActivity {
    /**
     * Created in showLoginPanel, so it stays null until the first prefetch result arrives.
     */
    SelfCheckPresenter loginPanel;
    LoginConfig loginConfig;
    /**
     * Common config holding one-pass entries looked up by operator; each prefetch result is
     * checked against it to get an agreement title and URL.
     */
    CommonConfig tokenRepository;
    AccountStore userInfoStore;
    private SelfCheckPresenter.SelfCheckData panelParams;
    /**
     * The host FragmentActivity goes to the base class; the activity field used throughout this
     * class is inherited from it.
     */
    public OneKeyLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * A separate hook so a subclass can supply its own LoginIntentParams; every cast of params in
     * this class expects that type.
     */
    protected LoginIntentParams createLoginParams(Intent intent) {
        return new LoginIntentParams(intent);
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createLoginParams(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stores are filled before the prefetch starts because its callback reaches
        // showLoginPanel, which reads tokenRepository and passes loginConfig to createLoginStyle.
        userInfoStore = new AccountStore(activity, ((LoginIntentParams) params).getGameId());
        loginConfig = userInfoStore.getConfigStore().getLoginConfig();
        tokenRepository = new CommonConfigStore(activity).getCommonConfig();
        new QuickLoginPrefetchTask(activity, ((LoginIntentParams) params).getGameId(), 2, new QuickLoginPrefetchTask.PrefetchCallback() {
            @Override
            public void onResult(boolean success, String result, String operator) {
                // The panel is shown here whatever the success flag says; an empty number or
                // operator just opens it without the self-check part.
                showLoginPanel(result, operator);
            }
        }).continueOrPrefetch(true, true);
    }

    private void showLoginPanel(String phoneNumber, String operator) {
        // Panel data starts from the provider list of channel 7, with the mobile and hint fields
        // prefilled from the intent's uid and extra values.
        panelParams = new SelfCheckPresenter.SelfCheckData(LoginChannels.load(activity, ((LoginIntentParams) params).getGameId())
                .getChannelDetail(7).getProviderList())
                .setMobile(((LoginIntentParams) params).uid)
                .setHint(((LoginIntentParams) params).extra);
        CommonConfig.EntryInfo entry;
        // Self-check data is added only when both strings are non-empty and the operator has a
        // one-pass entry; a number whose operator has no entry still leaves the panel in plain
        // form.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(operator) && (entry = tokenRepository.getOnePassEntry(operator)) != null) {
            // the operator's agreement, and the account type of the panel: a mobile one (channel 7)
            panelParams.withSelfCheck(phoneNumber, entry.title, entry.url, 7);
        }

        loginPanel = new SelfCheckPresenter(activity, panelParams, new SelfCheckPresenter.Callback2() {
            @Override
            public void onMessage(String name) {
                toast(name);
            }

            @Override
            public void onLoading() {
                goBack();
            }

            @Override
            public void onDismiss() {
                closeActivity();
            }

            @Override
            public boolean isChecked() {
                // Asks on each call whether a prefetched quick-login result is available for this
                // game, rather than caching the answer.
                return QuickLoginPrefetchTask.isPrefetchAvailable(activity, ((LoginIntentParams) params).getGameId());
            }

            @Override
            public void onHint(final String name) {
                openUrl(name);
                StatsTracker.getInstance().trackPageButtonClick(activity, "other_rule");
            }

            @Override
            public void onCancel() {
                openRule(LoginRequestTask.LoginType.MOBILE_SERVICE_RULE);
                StatsTracker.getInstance().trackPageButtonClick(activity, "service_rule");
            }

            @Override
            public void onError(String token) {
                // Starts a quick-pass login with the token from the panel. A failure shows the
                // message and resets the panel so the user can try again. An order result opens
                // the related-accounts screen instead.
                new QuickPassLogin(activity, ((LoginIntentParams) params).getGameId(), ((LoginIntentParams) params).getChannel(),
                        ((LoginIntentParams) params).toAuthParams(), false, token, 5, new QuickPassLogin.QuickPassCallback() {
                    @Override
                    public void onSuccess(String from, LoginStateResponse response) {
                        handleLoginResult(from, response);
                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode e, String msg) {
                        toast(msg);
                        loginPanel.reset();
                    }

                    @Override
                    public void onAccounts(OrderDetail order) {
                        // The account screen gets the order's confirm flag with both other flags
                        // set to true, plus the order's title, description and items.
                        MobileLoginResponse accountListResponse = new MobileLoginResponse(order.needConfirm, true, true);
                        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.MobileRelatedLoginActivity,
                                new TicketIntent(new SmsPreferIntent(((LoginIntentParams) params), order.orderId, null, SmsPreferIntent.MobileLoginFrom.LOGIN, accountListResponse),
                                        order.title, order.description, order.items), null,
                                Integer.valueOf(1));
                    }
                }).start();
            }

            @Override
            public void onNext(final String phoneNumber) {
                // An empty number stops here with a prompt; any other number is first looked up by
                // GameInfoTask before a screen is launched.
                if (PhoneInputHelper.isNumberEmpty(phoneNumber)) {
                    toast(PluginHelper.getString(activity, R.string.netease_mpay__login_input_mobile));
                } else {
                    GameInfoTask task = new GameInfoTask(activity, ((LoginIntentParams) params).getGameId(), ((LoginIntentParams) params).getChannel(), phoneNumber, false, new ResultCallback2<MobileLoginResponse>() {
                        @Override
                        public void onError(ErrorCode e, String msg) {
                            handleLoginError(e, msg, null);
                        }

                        @Override
                        public void onSuccess(final MobileLoginResponse response) {
                            // Both branches launch MobileLoginActivity with the same intent; the
                            // difference is only whether the user must agree in the dialog first.
                            if (response.serviceRuleAccepted) {
                                ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.MobileLoginActivity, new SmsPreferIntent(((LoginIntentParams) params),
                                        phoneNumber, null, SmsPreferIntent.MobileLoginFrom.LOGIN, response), null, Integer.valueOf(6));
                            } else {
                                new ServiceRuleConfirmDialog(activity, new ServiceRuleConfirmDialog.ServiceRuleDialogListener() {
                                    @Override
                                    public void onAgree() {
                                        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.MobileLoginActivity, new SmsPreferIntent(((LoginIntentParams) params),
                                                phoneNumber, null, SmsPreferIntent.MobileLoginFrom.LOGIN, response), null, Integer.valueOf(6));
                                    }

                                    @Override
                                    public void onRefuse() {

                                    }

                                    @Override
                                    public void onServiceRuleClick() {
                                        // The dialog's rule link opens the same service rule page
                                        // and records the same click as the panel's own link.
                                        openRule(LoginRequestTask.LoginType.MOBILE_SERVICE_RULE);
                                        StatsTracker.getInstance().trackPageButtonClick(activity, "service_rule");
                                    }
                                }).show();
                            }
                        }
                    });
                    // Results arrive only through the callback built above, after start is called.
                    task.start();
                }
            }

            @Override
            public void onToggle(boolean state) {
                // The filter config is read fresh from the store on each toggle, so its other
                // fields are kept when the level is saved back.
                FilterConfig config = userInfoStore.getConfigStore().getFilterConfig();
                // 1 when the box is checked, 2 when it is cleared
                config.level = state ? 1 : 2;
                userInfoStore.getConfigStore().saveFilterConfig(config);
                StatsTracker.getInstance().trackPageButtonClick(activity,
                        state ? "agree" : "disagree");
            }

            @Override
            public void onRetry() {
                // This callback opens the global privacy rule page and records a privacy_rule
                // click.
                openRule(LoginRequestTask.LoginType.GLOBAL_PRIVACY_RULE);
                StatsTracker.getInstance().trackPageButtonClick(activity, "privacy_rule");
            }

            @Override
            public void onShowAvatar(ImageView view) {
                // Channel data is loaded again on each call to put the channel 7 icon into the
                // panel's avatar view.
                LoginChannels.load(activity, ((LoginIntentParams) params).getGameId()).getChannelDetail(7)
                        .loadIcon(activity, ((LoginIntentParams) params).getGameId(), view);
            }

            @Override
            public void onSkip() {
                // Runs the prefetch again. A non-empty number and operator with a one-pass entry
                // log in at once through the panel; anything else shows a toast asking the user to
                // switch to another login.
                new QuickLoginPrefetchTask(activity, ((LoginIntentParams) params).getGameId(), 5, new QuickLoginPrefetchTask.PrefetchCallback() {
                    @Override
                    public void onResult(boolean success, String result, String operator) {
                        CommonConfig.EntryInfo entry;
                        if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(operator) && (entry=tokenRepository.getOnePassEntry(operator))!=null) {
                            loginPanel.login(result, entry.title, entry.url, 7);
                        } else {
                            toast(PluginHelper.getString(activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
                        }
                    }
                }).continueOrPrefetch(false, false);
            }
        }, createLoginStyle(loginConfig));
        // The panel is created and shown each time a prefetch result reaches showLoginPanel,
        // styled from the game's login config.
        loginPanel.show();
    }
}
