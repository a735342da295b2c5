/*
 * Runs the user center page for the account logged in on the current channel. onCreate checks the
 * callback intent and the stored account and builds the header. refresh then either draws the
 * cached user center entries or fetches them with LoadUserCenterTask, whose result arrives in
 * onSuccess or onError. The entries fill a grid, and ItemActionListener routes each click to a web
 * page, the mail center, deposit, guest binding, account switching or the QR scanner. Launched
 * pages report back through onActivityResult by the request codes passed here, and most exits go
 * through finishWithResult, which clears notice flags, may notify the callback and finishes the
 * activity.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.logintype.LoginTypes;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.FlagCounterPayload;
import com.netease.mpay.config.model.FlagEntry;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.config.model.ToggleConfig;
import com.netease.mpay.config.model.UserCenterInfo;
import com.netease.mpay.config.model.UserMessage;
import com.netease.mpay.intent.ActionParams;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.AlipayResultIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CallbackIntent;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.OrderPayParams;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.intent.WebLinkIntent;
import com.netease.mpay.server.LoginMethodCodes;
import com.netease.mpay.server.response.CombinedResponse;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.UserProfileResponse;
import com.netease.mpay.task.LoadUserCenterTask;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.task.RealNameStatusTask;
import com.netease.mpay.task.RetryLoginTask;
import com.netease.mpay.task.UserCenterTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.ClipboardUtils;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.WidgetUtils;
import com.netease.mpay.widget.image.DefaultBitmapTransform;
import com.netease.mpay.widget.image.ImageLoader2;

import java.util.ArrayList;
import java.util.Iterator;

public class LoginCenterPage extends AbstractTitleActivity implements ResultCallback2<CombinedResponse> {

    /**
     * Taken from the activity in onCreate before any check, so dialogs and strings work even on
     * the early-exit paths.
     */
    private Resources resources;

    /**
     * Created in onCreate only after the app id and callback checks pass, so it stays null if the
     * page exits at that first check.
     */
    private AccountStore accountStore;
    /**
     * Account found for the intent's channel; past onCreate it is known to be logged in with a
     * non-empty token, and later handlers read uid and loginType from it without null checks.
     */
    private Account account;
    /**
     * Login config read once in onCreate after the account check; keepSession and historyEnabled
     * decide how logout, switching and history prefetch behave.
     */
    private LoginConfig globalConfig;

    /**
     * True when landscape resources are in use; it picks 4 grid columns instead of 3 and is
     * re-checked in onConfigurationChanged.
     */
    private boolean wideLayout;
    private Alerters dialogHelper;

    private ImageView avatarView;
    private TextView usernameView;
    private View usernameTipView;

    /**
     * Shows the view's full text in an alerter, but only when the first layout line is ellipsized;
     * a null layout means the view has not been laid out yet, so nothing is shown.
     */
    private View.OnClickListener ellipsisClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            TextView textView = (TextView) v;
            Layout layout = textView.getLayout();
            if (layout != null && layout.getEllipsisCount(0) > 0) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The alert's vertical position is the view's top on screen plus six fifths of its
                // height, minus the action bar height; the integer division comes first, so a 50
                // px view adds 50/5*6 = 60 px.
                dialogHelper.showAlerter(((TextView) v).getText().toString(), -1,
                        location[1] + v.getHeight() / 5 * 6 - getActionBar().getHeight());
            }
        }
    };

    public LoginCenterPage(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Guard so that several expired-session errors arriving together open only one re-login
     * dialog; it is cleared once the user confirms.
     */
    private boolean logoutPending = false;

    protected CallbackIntent createIntentWrapper(Intent intent) {
        return new CallbackIntent(intent);
    }

    private void promptReLogin() {
        if (logoutPending) {
            return;
        }
        logoutPending = true;
        dialogHelper.showAlertOrCallback(resources.getString(R.string.netease_mpay__err_login_expired_and_login_again), resources.getString(R.string.netease_mpay__login_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The stored entry for this channel is deleted before logging out, so the expired
                // account is not offered again; no entry found means nothing is removed.
                Account storedAccount = accountStore.accounts().findAccount(((CallbackIntent) params).getChannel());
                if (storedAccount != null) {
                    accountStore.accounts().remove(storedAccount.name, storedAccount.mobile);
                }

                doLogout();

                logoutPending = false;
            }
        });
    }

    /**
     * Tells the callback the uid has logged out, then starts a fresh DEFAULT login unless a
     * callback exists and keepSession is set, and finally closes this page without the
     * dialog-finish notice.
     */
    private void doLogout() {
        if (null != ((CallbackIntent) params).callback) {
            ((CallbackIntent) params).callback.onLogout(account.uid, globalConfig.keepSession);
        }
        if (null != ((CallbackIntent) params).callback && globalConfig.keepSession) {
        } else {
            LoginManager.getInstance().startLogin(activity, ((CallbackIntent) params).getSource(), ActionParams.ActionType.DEFAULT, null, null,
                    ((CallbackIntent) params).callback, 0);
            StatsTracker.reportLoginStart(activity);
        }
        reloadPage(false);
    }

    /**
     * Common exit path: notice flags are cleared first, then for dialogResult true the callback
     * gets onDialogFinish and a background real-name check may start; a non-null handler finishes
     * with its own result, otherwise the activity just finishes.
     */
    private void finishWithResult(ActivityResultHandler intent, boolean dialogResult) {
        resetNotifications();

        if (dialogResult && (null != ((CallbackIntent) params).callback)) {
            ((CallbackIntent) params).callback.onDialogFinish();
        }
        // Runs only for dialog-style exits of an account with realnameSet; the task is started
        // before the activity finishes and reports only through AASProxy.
        if (dialogResult && null != account && account.realnameSet) {
            new RealNameStatusTask(activity, ((CallbackIntent) params).getAppId(), ((CallbackIntent) params).getChannel(), RealNameStatusTask.Type.REALNAME_STATUS_IN_BACKGROUND, new RealNameStatusTask.Callback() {

                @Override
                public void onSuccess(UserProfileResponse response) {
                    // Missing fields fall back to fixed defaults before being handed on: verified
                    // null becomes false, hasBound null becomes true and level null becomes 0.
                    AASProxy.getInstance().updateRealnameStatus(account.uid, String.valueOf(account.loginType), "", false, false, response.verified == null ? false : response.verified, response.hasBound == null ? true : response.hasBound, -1, response.level == null ? 0 : response.level);
                }

                @Override
                public void onFailure(ResultCallback2.ErrorCode err, String errMsg) {
                }
            }).execute();
        }
        if (intent != null) {
            intent.finishWithResult(activity);
        } else {
            activity.finish();
        }
    }

    /**
     * Branches on the entry id. The forum and mail branches only pick the activity, page,
     * arguments and request code for the shared launch at the end; every other branch acts on its
     * own and returns.
     */
    private class ItemActionListener implements EntryAdapter.EntryClickListener {
        @Override
        public void onEntryClick(UserCenterInfo.Entry entry) {
            FragmentActivity activity;
            ActivityLauncher.ActivityType page;
            BaseIntentParams args;
            int requestCode;

            if ("forum".equals(entry.id)) {
                activity = LoginCenterPage.this.activity;
                page = ActivityLauncher.ActivityType.WebLinksActivity;
                args = new WebLinkIntent(((CallbackIntent) params).getSource(), LoginRequestTask.LoginType.LINK_URL).setUrl(globalConfig.forumUrl);
                requestCode = 10;
            } else if ("deposit".equals(entry.id)) {
                // Accounts of login type 7 first go through RetryLoginTask, which opens the
                // deposit page on retry or logs out; all other types open it directly.
                if (7 == account.loginType) {
                    new RetryLoginTask(LoginCenterPage.this.activity, ((CallbackIntent) params).getConfig(), ((CallbackIntent) params).getAppId(), ((CallbackIntent) params).getChannel(), new RetryLoginTask.RetryListener() {
                        @Override
                        public void onRetry() {
                            openDepositPage();
                        }

                        @Override
                        public void onLogout() {
                            doLogout();
                        }
                    }, account, 13).execute();
                } else {
                    openDepositPage();
                }
                return;
            } else if ("guest_bind".equals(entry.id)) {
                // checkBindable shows any refusal reason as a toast; only when it returns true is
                // the bind activity started with request code 1 and this page closed.
                if (LoginManager.getInstance().checkBindable(LoginCenterPage.this.activity, ((CallbackIntent) params).getAppId(), ((CallbackIntent) params).getChannel(), new LoginManager.MessageCallback() {
                    @Override
                    public void onMessage(String msg) {
                        toast(msg);
                    }
                })) {
                    LoginManager.getInstance().startBindActivity(LoginCenterPage.this.activity, ((CallbackIntent) params).getSource(), false, ((CallbackIntent) params).callback, null, 1);
                    reloadPage(false);
                }
                return;
            } else if ("mail".equals(entry.id)) {
                activity = LoginCenterPage.this.activity;
                page = ActivityLauncher.ActivityType.UserMessageCenter2Activity;
                args = new CallbackIntent(((CallbackIntent) params).getSource(), null);
                requestCode = 8;
            } else if ("logout".equals(entry.id)) {
                switchAccount();
                return;
            } else if ("qrcode".equals(entry.id)) {
                // Closes the page with the dialog-finish notice and then asks for the QR scanner
                // to open.
                reloadPage(true);
                WidgetUtils.notifyOpenQRCodeScanner(LoginCenterPage.this.activity, "", "");
                return;
            } else {
                // Any id not matched above is treated as an outgoing URL and opened in the web
                // links page with request code 7.
                ActivityLauncher.launch(LoginCenterPage.this.activity, ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntent(((CallbackIntent) params).getSource(), LoginRequestTask.LoginType.OUTGOING).setOutgoingUrl(entry.id).setLogoutCallback(new WebLinkIntent.WebLinkCallback() {
                    @Override
                    public void onResult(int type, String msg) {
                        // Result types 1418 and 1419 close this page and broadcast the account
                        // state, passing which of the two flags applies; any other type is
                        // ignored.
                        boolean forbidden = (1418 == type);
                        boolean deleted = (1419 == type);
                        if (forbidden || deleted) {
                            reloadPage(true);
                            WidgetUtils.notifyAccountDeleteStatusChanged(LoginCenterPage.this.activity, account != null ? account.uid : null, forbidden, deleted);
                        }
                    }
                }), null, 7);
                return;
            }
            ActivityLauncher.launch(activity, page, args, null, requestCode);
        }
    }

    /**
     * Hides the loading view, filters the entries and fills the grid, then may prefetch message
     * history. The filtering removes items from userCenter.entries itself, so the caller's object,
     * cached or freshly fetched, ends up holding only the shown entries.
     */
    private void loadUserCenter(UserCenterInfo userCenter, ToggleConfig toggleConfig) {

        activity.findViewById(R.id.netease_mpay__user_center_loading).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__user_center_loaded).setVisibility(View.VISIBLE);

        GridView selector = activity.findViewById(R.id.netease_mpay__entry_selector_options);

        Iterator<UserCenterInfo.Entry> iterator = userCenter.entries.iterator();
        while (iterator.hasNext()) {
            UserCenterInfo.Entry entry = iterator.next();
            // logout and feedback are always dropped from the grid; the account switch button in
            // the layout covers the logout action.
            if ("logout".equals(entry.id) || "feedback".equals(entry.id)) {
                iterator.remove();
            }
            // deposit is dropped for guests; qrcode only when supported
            if ("deposit".equals(entry.id)) {
                // A guest account holds no deposit block or permission here, so a guest's deposit
                // entry is always removed.
                if (2 != account.loginType) {
                    continue;
                }
            } else {
                if (!"qrcode".equals(entry.id) || SdkSupportUtils.isNeteaseSdkAvailable()) {
                    continue;
                }
                Logger2.info("isSupportQRCodeScanner is false, remove qrcode");
            }
            iterator.remove();
        }
        if (userCenter.entries.size() > 0) {
            // For example, 5 entries in landscape give 4 columns, while a single entry, or any
            // count in portrait, gives 3.
            int columns = (userCenter.entries.size() > 1 && wideLayout ? 4 : 3);
            selector.setVisibility(View.VISIBLE);
            selector.setNumColumns(columns);
            selector.setAdapter(new EntryAdapter(activity, ((CallbackIntent) params).getAppId(), account.uid, userCenter, toggleConfig, columns, new ItemActionListener()).build());
            ArrayList<String> idList = new ArrayList<String>();
            for (UserCenterInfo.Entry entry : userCenter.entries) {
                idList.add(entry.id);
            }
            StatsTracker.getInstance().trackAdapterView(selector, idList);
        } else {
            selector.setVisibility(View.GONE);
        }

        // History is prefetched only when enabled in the config, the login type is available and
        // this uid's flag entry is pending; a success result is ignored and only ERR_LOGOUT
        // reacts, by asking for a new login.
        if (globalConfig.historyEnabled && LoginTypes.isAvailableType(account.loginType)) {
            FlagEntry flags = accountStore.flags().getEntry(account.uid);
            if (flags.isPending()) {
                new UserCenterTask(activity, ((CallbackIntent) params).getAppId(), ((CallbackIntent) params).getChannel(), UserCenterTask.Mode.PREFETCH_HISTORY, new ResultCallback2<ArrayList<UserMessage>>() {
                    @Override
                    public void onSuccess(ArrayList<UserMessage> entries) {
                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode errCode, String message) {
                        if (ResultCallback2.ErrorCode.ERR_LOGOUT == errCode) {
                            promptReLogin();
                        }
                    }
                }).execute();
            }
        }
    }

    /**
     * Shows a popup with the full username only when the measured text is wider than the view;
     * exceptions from measuring or showing the popup are logged and swallowed.
     */
    private void showUsernameTip() {
        try {
            int width = usernameView.getWidth();
            float size = usernameView.getPaint().measureText(usernameView.getText().toString());
            if (size > width) {
                PopupWindow window = new PopupWindow(usernameTipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tv = usernameTipView.findViewById(R.id.netease_mpay__username_tip);
                tv.setText(usernameView.getText());
                window.setOutsideTouchable(true);
                // The popup is shifted left by a quarter of the view width (400 px gives -100) and
                // lifted above the name by the view height and a fixed icon dimension, partly
                // offset by the font and spacing dimensions.
                window.showAsDropDown(usernameView, -(int) (width / 4d), -usernameView.getHeight() - activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_37) + activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__font_14) - activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_3));
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    /**
     * Cached user center info is used unless it is missing or forceSilently is set; the network
     * path hands its result to this class's onSuccess or onError. A null account makes it a no-op.
     */
    private void refresh(boolean forceSilently) {
        if (null == account) {
            return;
        }

        UserCenterInfo userCenter = accountStore.getConfigStore().loadUserCenterInfo(account.uid);
        if (null == userCenter || forceSilently) {

            new LoadUserCenterTask(activity, ((CallbackIntent) params).getAppId(), ((CallbackIntent) params).getChannel(), this).execute();

        } else {
            loadUserCenter(userCenter, accountStore.getConfigStore().loadToggles(account.uid));
        }

        usernameView.setText(account.getNickname(false));

        // The channel's icon is loaded into the avatar view first; when avatarUrl is non-empty a
        // second loader also targets the same view with the account's own picture.
        LoginChannels.load(activity, ((CallbackIntent) params).getAppId()).getChannelDetail(account.loginType).loadIcon(activity, ((CallbackIntent) params).getAppId(), avatarView);

        if (!TextUtils.isEmpty(account.avatarUrl)) {
            final int size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_50);
            new ImageLoader2(account.avatarUrl, size, size).setTransform(new DefaultBitmapTransform()).load(activity, ((CallbackIntent) params).getAppId(), avatarView);
        }
    }

    /**
     * Closes the page with no result handler; dialogResult only decides whether onDialogFinish is
     * sent and the real-name check runs.
     */
    private void reloadPage(boolean dialogResult) {
        finishWithResult(null, dialogResult);
    }

    private void bindClickListeners() {
        if (avatarView != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                private int clickCount = 0;
                private TextView versionView;

                @Override
                public void onClick(View v) {
                    if (versionView == null) {
                        versionView = activity.findViewById(R.id.netease_mpay__login_center_sdk_version);
                    }
                    ++clickCount;
                    // From the fifth tap on, the SDK version label is shown, built as the fixed
                    // version string followed by the debug and overseas flags as 1 or 0, for
                    // example (0_1) for a non-debug overseas build.
                    if (clickCount >= 5) {
                        versionView.setVisibility(View.VISIBLE);
                        String sdkVersion = String.format("%s(%s_%s)", "4.8.2", ServerConfig.isDebug ? "1" : "0", (ServerConfig.isOverseas ? "1" : "0"));
                        versionView.setText(sdkVersion);
                    }
                }
            });
        }
        if (usernameView != null) {
            usernameView.setOnClickListener(new View.OnClickListener() {
                private int clickCount = 0;

                @Override
                public void onClick(View v) {
                    // every fifth click toggles between the uid (copied to clipboard) and the display name
                    ++clickCount;
                    if (clickCount % 5 != 0) {
                        return;
                    }
                    // Whether the multiple of five is odd or even picks the text: 5 taps give 5/5
                    // = 1, so the uid is shown and copied; 10 give 2, restoring the nickname; 15
                    // give 3, showing the uid again.
                    if (clickCount / 5 % 2 == 1) {
                        usernameView.setText(account.uid);
                        ClipboardUtils.copyText(activity, account.uid);
                        dialogHelper.showAlerter(resources.getString(R.string.netease_mpay__save_to_clipboard_done));
                    } else {
                        usernameView.setText(account.getNickname(false));
                    }

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogHelper = new Alerters(activity);
        resources = activity.getResources();

        // Without an app id or callback there is nothing to report to, so the activity finishes
        // directly, skipping finishWithResult and its notifications.
        if (null == ((CallbackIntent) params).getAppId() || null == ((CallbackIntent) params).callback) {
            activity.finish();
            return;
        }

        wideLayout = SdkSupportUtils.isLandscapeResource(activity);

        accountStore = new AccountStore(activity, ((CallbackIntent) params).getAppId());
        account = accountStore.accounts().findAccount(((CallbackIntent) params).getChannel());
        // A missing, logged-out or token-less account closes the page with a CloseResult and the
        // dialog-finish notice.
        if (null == account || !account.isLogged || TextUtils.isEmpty(account.token)) {
            finishWithResult(new CloseResult(), true);
            return;
        }

        globalConfig = accountStore.getConfigStore().getLoginConfig();

        activity.setContentView(R.layout.netease_mpay__login_center2);
        usernameTipView = activity.getLayoutInflater().inflate(R.layout.netease_mpay__uesrname_tip, null);
        setCloseVisible(true);
        setBackVisible(false); // false,There is no return button.
        setTitle(resources.getString(R.string.netease_mpay__set_user_center));

        avatarView = activity.findViewById(R.id.netease_mpay__login_urs_avatar);
        usernameView = activity.findViewById(R.id.netease_mpay__login_center_username);
        usernameView.setText(account.getNickname(false));
        usernameView.setOnClickListener(ellipsisClickListener);
        usernameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showUsernameTip();
                return true;
            }
        });

        Button switchAccount = activity.findViewById(R.id.netease_mpay__switch_account);
        if (switchAccount != null) {
            switchAccount.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    switchAccount();
                }
            }.enableCustomListener());
        }
        View vGuestWarn = activity.findViewById(R.id.netease_mpay__user_center_guest_warn);

        // The guest warning shows only for login type 2 and only when that channel has non-empty
        // bind tips.
        String guestWarn = 2 == account.loginType ? LoginChannels.load(activity, ((CallbackIntent) params).getAppId()).getChannelDetail(2).getBindTips(activity) : null;
        if (!TextUtils.isEmpty(guestWarn)) {
            vGuestWarn.setVisibility(View.VISIBLE);
        } else {
            vGuestWarn.setVisibility(View.GONE);
        }
        bindClickListeners();

        // The loaded section stays hidden until loadUserCenter swaps the two views, and the
        // refresh(true) below always fetches from the network.
        activity.findViewById(R.id.netease_mpay__user_center_loading).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.netease_mpay__user_center_loaded).setVisibility(View.GONE);

        refresh(true);

    }

    /**
     * The base handling runs first; the page is then closed with the dialog-finish notice and the
     * event is reported as handled.
     */
    @Override
    public boolean isIgnored() {
        super.isIgnored();
        reloadPage(true);
        return true;
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createIntentWrapper(intent);
    }

    @Override
    void onBackClick() {
        reloadPage(true);
    }

    @Override
    void onCloseClick() {
        reloadPage(true);
    }

    /**
     * Each case matches a request code used in this class; forum (10) and outgoing link (7)
     * results fall to the default branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler result) {
        super.onActivityResult(requestCode, resultCode, data, result);
        switch (requestCode) {
            // Result of the deposit page opened by openDepositPage; a PayResult with payStatus 3
            // triggers a logout, and anything else is ignored.
            case 11:
                if (result instanceof PayResult) {

                    if (3 == ((PayResult) result).payStatus) {
                        doLogout();
                    }
                }
                break;
            // Codes 0 and 1 are the request codes passed to startLogin and startBindActivity, so
            // this page finishes with whatever result they returned, without the dialog-finish
            // notice.
            case 0:
            case 1:
                finishWithResult(result, false);
                break;
            // Result of the mail center: a ReloadIntent closes the page, an AlipayResultIntent
            // asks for a new login, and anything else uploads state, reacting only to ERR_LOGOUT.
            case 8:
                if (result instanceof ReloadIntent) {
                    reloadPage(true);
                } else if (result instanceof AlipayResultIntent) {
                    promptReLogin();
                } else {
                    new UserCenterTask(activity, ((CallbackIntent) params).getAppId(), ((CallbackIntent) params).getChannel(), UserCenterTask.Mode.UPLOAD_STATE, new ResultCallback2<ArrayList<UserMessage>>() {
                        @Override
                        public void onSuccess(ArrayList<UserMessage> entries) {
                        }

                        @Override
                        public void onError(ResultCallback2.ErrorCode errCode, String message) {
                            if (ResultCallback2.ErrorCode.ERR_LOGOUT == errCode) {
                                promptReLogin();
                            }
                        }
                    }).execute();
                }
                break;
            default:
                if (result instanceof AlipayResultIntent) {
                    promptReLogin();
                }
                break;
        }
    }

    /**
     * Fatal errors mean the session is no longer valid and lead to the re-login prompt. Other
     * errors fall back to cached info and show the message only when no cache exists.
     */
    @Override
    public void onError(ResultCallback2.ErrorCode errCode, String errMsg) {
        if (errCode.isFatal()) {
            promptReLogin();
        } else {

            final UserCenterInfo userCenter = accountStore.getConfigStore().loadUserCenterInfo(account.uid);
            if (null != userCenter) {
                loadUserCenter(userCenter, accountStore.getConfigStore().loadToggles(account.uid));
            } else {
                // With no cached info the loading view is hidden, but the loaded section stays
                // hidden too, so only the error dialog is left; its button just dismisses it.
                activity.findViewById(R.id.netease_mpay__user_center_loading).setVisibility(View.GONE);
                dialogHelper.showAlertOrCallback(errMsg, resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onSuccess(CombinedResponse response) {
        if (response == null) {
            return;
        }
        // loginInfo supplies the grid entries and bindInfo the toggle config for the adapter.
        loadUserCenter(response.loginInfo, response.bindInfo);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final boolean wide = SdkSupportUtils.isLandscapeResource(activity);
        // Only a real switch between portrait and landscape resources redraws, using
        // refresh(false), which reads the cache and fetches only when none is stored.
        if (wideLayout != wide) {
            wideLayout = wide;
            refresh(false);
        }
    }

    /**
     * Records a pay action for the account before opening the amount picker with request code 11,
     * whose result onActivityResult handles.
     */
    private void openDepositPage() {
        accountStore.accounts().recordAction(account.uid, "pay", account.loginType, account.name);
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SelectDepositAmountActivity, new OrderPayParams(((CallbackIntent) params).getSource(), account.uid, 2, null, null, null), null, 11);
    }

    /**
     * Starts a SWITCH_ACCOUNT login with request code 0, reports a login start only when sessions
     * are not kept, then closes this page without the dialog-finish notice.
     */
    private void switchAccount() {
        LoginManager.getInstance().startLogin(activity, ((CallbackIntent) params).getSource(), ActionParams.ActionType.SWITCH_ACCOUNT, null, null, ((CallbackIntent) params).callback, 0);
        if (!globalConfig.keepSession) {
            StatsTracker.reportLoginStart(activity);
        }
        reloadPage(false);
    }

    /**
     * Turns off the global flag counter and this account's notice flag, saving each only if it was
     * set; returns at once when called before onCreate created the store.
     */
    private void resetNotifications() {
        if (null == accountStore) {
            return;
        }
        FlagCounterPayload counter = accountStore.getConfigStore().getFlagCounter();
        if (null != counter && counter.enabled) {
            counter.enabled = false;
            accountStore.getConfigStore().saveFlagCounter(counter);
        }
        FlagEntry flags = (null != account && null != account.uid) ? accountStore.flags().getEntry(account.uid) : null;
        if (null != flags && flags.hasNotice) {
            flags.hasNotice = false;
            accountStore.flags().saveEntry(account.uid, flags);
        }
    }
}
