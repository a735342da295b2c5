/*
 * Drives a multi-page login screen. It picks a starting page from the channel configuration and
 * stored accounts, shows pages that ChannelViewFactory builds for each LoginPage ordinal, and
 * keeps a back stack of visited pages in PageStack. Nearly every page callback is forwarded to the
 * LoginCallback listener. Most login actions first pass a privacy-agreement gate: the action runs
 * at once when the privacy toggle reads as checked, otherwise a PrivacyConfirmDialog appears and
 * its agree button checks the toggle and then runs the action. showPage hides or shows the privacy
 * row below the pages, and a layout listener pops a tip over the row while it is visible and
 * unchecked; initViews creates the privacy views that showPage and the page callbacks dereference,
 * so it has to run before them.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.QrLoginActivity;
import com.netease.mpay.R;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.response.AccountList;
import com.netease.mpay.config.model.StringPair;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.server.LoginMethodCodes;
import com.netease.mpay.server.response.LoginEntry;
import com.netease.mpay.task.PrivacyConfirmDialog;
import com.netease.mpay.view.login2.AbstractVerifyPage;
import com.netease.mpay.view.login2.AlternateLoginPresenter;
import com.netease.mpay.view.login2.BaseLoginView;
import com.netease.mpay.view.login2.ChannelListPage;
import com.netease.mpay.view.login2.DouyinCloudLoginPage;
import com.netease.mpay.view.login2.LoginData;
import com.netease.mpay.view.login2.LoginPresenter;
import com.netease.mpay.view.login2.MobileLoginPage;
import com.netease.mpay.view.login2.NoneUserLoginPage;
import com.netease.mpay.view.login2.OnePassLoginView;
import com.netease.mpay.view.login2.PageManager;
import com.netease.mpay.view.login2.QrcodeLoginPage;
import com.netease.mpay.view.login2.SmsLoginPage2;
import com.netease.mpay.view.login2.SmsLoginView;
import com.netease.mpay.view.login2.UrsLoginPage;
import com.netease.mpay.view.login2.UserLoginPage;
import com.netease.mpay.view.widget.PrivacyTipPopup;
import com.netease.mpay.view.widget.VisibilityToggle;
import com.netease.mpay.widget.AgeTipsWidget;
import com.netease.mpay.widget.ChannelFlags;
import com.netease.mpay.widget.SpanUtils;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Login screen view whose data is LoginParams and whose listener is LoginCallback; the navigation
 * methods below all go through switchPage or showPage so that the stack, the back arrow and the
 * privacy row stay in step.
 */
public class LoginView extends BaseView<LoginView.LoginParams, LoginView.LoginCallback> {

    /**
     * Input for the view, filled by the constructor and then by the chainable setters.
     * privacyChecked starts false, and oneKeyParams stays null until setOneKeyParams is called;
     * resolveLoginPage uses oneKeyParams to choose between the one-pass pages and the plain mobile
     * pages.
     */
    public static class LoginParams {
        public final ArrayList<LoginEntry> channels;
        LoginEntry.EntryPage channelInfo;
        ArrayList<StringPair> mobileChannels;
        ArrayList<StringPair> mobile2Channels;
        String ursId;
        Account userInfo;
        AccountList accountInfo;
        boolean privacyChecked = false;
        boolean initialChecked;
        String privacyText;
        int appId;
        OnePassLoginView.OnePassLoginData oneKeyParams;

        /**
         * appId is stored here because setOneKeyParams later passes it into OnePassLoginData, so
         * it has to be known before any one-pass data is built.
         */
        public LoginParams(LoginEntry.EntryPage channelInfo, ArrayList<StringPair> mobileChannels, ArrayList<StringPair> mobile2Channels, ArrayList<LoginEntry> channels, String ursId,
                           boolean initialChecked, String privacyText, int appId) {
            this.channelInfo = channelInfo;
            this.mobileChannels = mobileChannels;
            this.mobile2Channels = mobile2Channels;
            this.ursId = ursId;
            this.initialChecked = initialChecked;
            this.privacyText = privacyText;
            this.appId = appId;
            this.oneKeyParams = null;
            this.channels = channels;
        }

        /**
         * Returns this so the call can be chained after the constructor. Both values feed
         * needsPrivacyTip, isDouyinOnly and the saved-user page params.
         */
        public LoginParams setUserAndAccount(Account userInfo, AccountList accountInfo) {
            this.userInfo = userInfo;
            this.accountInfo = accountInfo;
            return this;
        }

        /**
         * Builds the one-pass data from the three values plus the appId given to the constructor.
         * Once it is set, resolveLoginPage picks a one-pass page for a lone channel 7 entry, or on
         * a first resolution when channel 7 is enabled.
         */
        public LoginParams setOneKeyParams(String accessToken, String operatorCode, String oauthUdid) {
            this.oneKeyParams = new OnePassLoginView.OnePassLoginData(accessToken, operatorCode, oauthUdid, appId);
            return this;
        }

        public LoginParams setPrivacyChecked(boolean isChecked) {
            privacyChecked = isChecked;
            return this;
        }

        /**
         * True when there are no stored accounts, meaning accountInfo or its list is null or the
         * list is empty. With accounts it is true in one case only: exactly one account,
         * userInfo.loginType 26, and exactly one first-page entry with channelId 26. For example,
         * one type-26 account with first entries [26] gives true, while the same account with
         * entries [26, 7] falls to the last line and gives false, because the list size is 1.
         */
        public boolean needsPrivacyTip() {
            if (accountInfo != null && accountInfo.accounts != null && accountInfo.accounts.size() == 1 &&
                    userInfo != null && userInfo.loginType == 26) {
                // Reached only with one stored account of type 26, and channelInfo must be
                // non-null here.
                ArrayList<LoginEntry> entries = channelInfo.getFirstEntries();
                if (entries != null && entries.size() == 1) {
                    return entries.get(0).channelId == 26;
                }
            }
            return accountInfo == null || accountInfo.accounts == null || accountInfo.accounts.size() < 1;
        }

        /**
         * True only when the account list holds exactly one non-null account whose loginType is
         * 17; initViews then opens the QR page instead of the saved-user page.
         */
        public boolean isDouyinOnly() {
            return accountInfo != null && accountInfo.accounts != null && accountInfo.accounts.size() == 1 &&
                    accountInfo.accounts.get(0) != null && accountInfo.accounts.get(0).loginType == 17;
        }

    }

    /**
     * Host-side actions the view forwards to. Most page callbacks below delegate straight here,
     * and onFinish receives a CloseResult when back is pressed down to the sentinel page.
     */
    public interface LoginCallback extends PresenterCallback {
        void onChannelClick(int channelId);

        void onAccountLogin(String account);

        void onUserAgreement(String title);

        void onMobile2Login(String mobile);

        void onMobileLogin(String mobile);

        void onPrivacyRuleClick();

        void onForgetPassword();

        void onServiceRuleClick();

        void onAccountDeleted(Account account);

        void loadAvatar(ImageView avatarView, int channelId);

        void onTextBind(View entryView, TextView textView, LoginEntry entry);

        void onChannelBind(View entryView, TextView textView, LoginEntry entry);

        void onFinish(ActivityResultHandler result);

        void showDeleteDialog(String realTitle, String realMessage, DialogInterface.OnClickListener onDeleteListener, String realCancelText, DialogInterface.OnClickListener onCancelListener, boolean selfContained);

        void onQrLogin(QrLoginActivity.QrLoginCallback callback);

        void setPrivacyChecked(boolean isChecked);

        void onLogin(final String account, final String password, final UrsLoginPage.UrsPasswordCallback callback);

        void onChannelLogin(int channelId, String data);

        void onAccountSelected(Account account);

        void onRegister();

        boolean isMobileEditable();

        void onCancel();
    }

    /**
     * Every page the view can show. The ordinal serves as the page id handed to
     * ChannelViewFactory, so reordering the constants changes which id maps to which page.
     */
    private enum LoginPage {
        LOGIN_PREFER_MOBILE_FIRST_PAGE,

        LOGIN_PREFER_MOBILE2_FIRST_PAGE,

        LOGIN_WITH_USER,

        LOGIN_MOBILE_CHANNEL,

        LOGIN_MOBILE2_CHANNEL,

        LOGIN_URS_CHANNEL,

        LOGIN_MORE_CHANNEL_FIRST_PAGE,

        LOGIN_MORE_CHANNEL_SECOND_PAGE,

        LOGIN_QRCODE_LOGIN,

        LOGIN_MOBILE_ONE_PASS,

        LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE,

        LOGIN_DOUYIN_CLOUD,

        LOGIN_MOBILE2_VERIFY,

        /**
         * Sentinel rather than a real screen. initViews pushes it as the bottom of the stack when
         * privacy is already checked, onBack finishes the flow when it becomes current, and
         * createPage falls back to the first channel list for it.
         */
        LOGIN_OUT_AUTH_LOGIN_PAGE_MOCK;

        /**
         * Maps a page id back to its constant. An id outside 0..13, such as 14 or -1, makes the
         * array access throw; the exception is logged and LOGIN_MORE_CHANNEL_FIRST_PAGE is
         * returned, so this never returns null.
         */
        static LoginPage fromIndex(int index) {
            try {
                return values()[index];
            } catch (IndexOutOfBoundsException e) {
                Logger2.log(e);
            } catch (Exception e) {
                Logger2.log(e);
            }
            return LOGIN_MORE_CHANNEL_FIRST_PAGE;
        }

        int getIndex() {
            return ordinal();
        }
    }

    /**
     * Back stack that keeps the most recent page first. current is the page on screen, and
     * hasCurrent tells whether that page is also the top stack entry. A page pushed with
     * shouldKeep false is shown but not recorded, so the next pop removes nothing.
     */
    private static class PageStack {
        private LinkedList<LoginPage> stack = new LinkedList<>();
        private LoginPage current = null;
        private boolean hasCurrent = false;

        PageStack() {
        }

        /**
         * Removes the top entry only when it is the current page, then makes the new top current.
         * With stack [B, A] and hasCurrent true it returns B and leaves A current; with hasCurrent
         * false it removes nothing and returns null. If no entry is left, the exception is logged
         * and current becomes null.
         */
        LoginPage pop() {
            LoginPage result = null;
            try {
                if (hasCurrent) result = stack.removeFirst();
                current = stack.getFirst();
                hasCurrent = true;
            } catch (NoSuchElementException e) {
                current = null;
                hasCurrent = false;
                Logger2.log(e);
            }
            return result;
        }

        /**
         * Records the page only when shouldKeep is true; the page becomes current either way.
         */
        void push(LoginPage page, boolean shouldKeep) {
            if (shouldKeep) {
                stack.addFirst(page);
            }
            current = page;
            hasCurrent = shouldKeep;
        }

        /**
         * Replaces the list instead of emptying it and forgets the current page, so
         * resolveLoginPage sees current as null right afterwards.
         */
        void clear() {
            stack = new LinkedList<>();
            current = null;
            hasCurrent = false;
        }

        /**
         * Means there is no page to go back to. With hasCurrent the top entry is the page on
         * screen, so a single entry still counts as empty: [B, A] gives false, and [A] gives true.
         */
        boolean isEmpty() {
            if (hasCurrent) return stack.size() <= 1;
            else return stack.size() == 0;
        }
    }

    public LoginView(final Activity activity, final LoginParams loginParams, final LoginCallback callback, AgeTipsWidget.Style viewListener) {
        super(activity, loginParams, callback, R.layout.netease_mpay__login, viewListener);
    }

    private VisibilityToggle privacyCheckBox;
    private PrivacyTipPopup privacyTip;
    private View privacyContentView;
    /**
     * Set once in initViews from LoginMethodCodes.checker for data.appId. It is read by
     * checkAgreement and decides whether the tip listener is registered.
     */
    private boolean mPrivacyRequired;
    private final ChannelViewFactory channelFactory = new ChannelViewFactory();

    /**
     * Navigation history shared by onBack, hasPageHistory and the page-swap methods.
     */
    private final PageStack pageStack = new PageStack();

    /**
     * Drops the page on screen and shows the one below it. When that page is the sentinel pushed
     * by initViews, the host is told to close instead. The back arrow stays visible only while
     * more history remains, and an emptied stack leaves current null, so showPage does nothing.
     */
    public void onBack() {
        pageStack.pop();

        if (pageStack.current == LoginPage.LOGIN_OUT_AUTH_LOGIN_PAGE_MOCK) {
            listener.onFinish(new CloseResult());
            return;
        }
        showPage(pageStack.current, !pageStack.isEmpty());
    }

    public boolean hasPageHistory() {
        return !pageStack.isEmpty();
    }

    @Override
    void initViews() {
        setGoBackVisible(false);
        // Read later by checkAgreement and by the tip listener registered at the end of this
        // method.
        mPrivacyRequired = LoginMethodCodes.checker.isSupported(data.appId);

        // Creates privacyContentView and privacyCheckBox before the first switchPage, because
        // showPage sets the row's visibility.
        initPrivacyViews();

        // With privacy already checked, the sentinel goes on the stack first. The chosen page then
        // gets a back arrow, and backing out of it closes the flow. It also makes current
        // non-null, so resolveLoginPage returns LOGIN_PREFER_MOBILE_FIRST_PAGE rather than the
        // one-pass first page.
        if (data.privacyChecked) {
            pageStack.push(LoginPage.LOGIN_OUT_AUTH_LOGIN_PAGE_MOCK, true);
            switchPage(resolveLoginPage(), true, true);
        } else {
            // Without a prior check the first page gets no back arrow. It is the resolved page
            // when needsPrivacyTip holds; otherwise it is the QR page for a lone type-17 account,
            // or the saved-user page.
            switchPage(data.needsPrivacyTip() ? resolveLoginPage() : (data.isDouyinOnly() ? LoginPage.LOGIN_QRCODE_LOGIN : LoginPage.LOGIN_WITH_USER), false, true);
        }
        if (mPrivacyRequired) {
            // The listener is never removed, so it re-evaluates on every layout pass. The tip
            // shows while the row is visible and the box is unchecked, and it is dismissed
            // otherwise, for example after showPage hides the row.
            privacyContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (privacyContentView == null || privacyCheckBox == null) return;
                    if (privacyContentView.getVisibility() == View.VISIBLE && !privacyCheckBox.isFastClick()) {
                        Logger2.log("LoginLayout renderLayout mLoginPrivacyTip.show();");
                        privacyTip.show();
                    } else {
                        Logger2.log("LoginLayout renderLayout mLoginPrivacyTip.dismiss();");
                        privacyTip.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Runs the runnable once the user agrees. Because checked is false, it always reaches the
     * dialog branch when privacy is required, and the dialog shows only the privacy-rule link
     * because allowRefuse is false.
     */
    public void requireAgreement(final Runnable runnable) {
        checkAgreement(runnable, false, false, null);
    }

    public interface ServiceRuleListener {
        void onOpenServiceRule();
    }


    /**
     * With checked true the runnable runs at once. Otherwise a PrivacyConfirmDialog is shown and
     * the runnable runs only from onAgree; refusing does nothing, so the action is dropped.
     * allowRefuse only controls whether the dialog text adds the service-rule link.
     */
    public void checkAgreement(final Runnable runnable, boolean checked, final boolean allowRefuse, final ServiceRuleListener ruleListener) {
        if (!mPrivacyRequired) {
            listener.onMessage(PluginHelper.getString(activity, R.string.netease_mpay__agree_rule_to_login));
        } else if (checked) {
            runnable.run();
        } else {
            final PrivacyConfirmDialog dialog = new PrivacyConfirmDialog(activity, new PrivacyConfirmDialog.PrivacyDialogListener() {
                @Override
                public void onRefuse() {
                }

                @Override
                public void bindMessageView(TextView messageView) {
                    buildPrivacyText(messageView, true, allowRefuse, ruleListener);
                }

                @Override
                public void onAgree() {
                    // The toggle is checked before the action runs, so later actions take the
                    // direct path through isFastClick.
                    privacyCheckBox.setExpanded(true);
                    onPrivacyChecked(true);
                    runnable.run();
                }
            });
            dialog.show();
        }
    }

    /**
     * Joins a fixed prefix with the app's privacy text, or with a default string when that text is
     * empty, and makes the appended part a clickable span from its start offset to the builder's
     * end. For instance, a 6-character prefix and a 10-character text give a span over [6, 16). A
     * second span for the service rule is added only when the text is for the dialog and isOutAuth
     * is true.
     */
    private void buildPrivacyText(TextView textView, boolean isDialog, final boolean isOutAuth, final ServiceRuleListener ruleListener) {
        // The dialog and the on-screen row use different link colors.
        int color = UiUtils.resolveColor(activity, isDialog ? R.color.netease_mpay__font_h5 : R.color.netease_mpay__font_h13, true);
        ArrayList<SpanUtils.Span> spans = new ArrayList<>();

        StringBuilder builder = new StringBuilder(PluginHelper.getString(activity, R.string.netease_mpay__privacy_agreed));
        int start = builder.length();
        String text = data.privacyText;
        builder.append(TextUtils.isEmpty(text) ? PluginHelper.getString(activity, R.string.netease_mpay__privacy_rule_text) : text);

        spans.add(new SpanUtils.Span(start, builder.length(), color, new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                listener.onPrivacyRuleClick();
            }
        }));

        // Each span's start is taken before its text is appended, so both offsets always match the
        // final string passed to setClickableText.
        if (isDialog && isOutAuth) {
            builder.append(PluginHelper.getString(activity, R.string.netease_mpay__and2));
            int serviceRuleStart = builder.length();
            builder.append(PluginHelper.getString(activity, R.string.netease_mpay__service_rule_text));
            spans.add(new SpanUtils.Span(serviceRuleStart, builder.length(), color, new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // Falls back to the host's service-rule handler when the caller gave no
                    // listener.
                    if (ruleListener == null) {
                        listener.onServiceRuleClick();
                    } else {
                        ruleListener.onOpenServiceRule();
                    }
                }
            }));
        }

        SpanUtils.setClickableText(textView, builder.toString(), spans);
    }

    /**
     * Single path by which toggle changes reach the host, whether they come from a tap, the toggle
     * listener or the dialog.
     */
    private void onPrivacyChecked(boolean isChecked) {
        listener.setPrivacyChecked(isChecked);
    }

    /**
     * Shows the page with id page.getIndex() through the factory and sets the back arrow. It hides
     * the privacy row on the pages listed below and shows it on all others. A null page, as after
     * popping the last entry, leaves the screen unchanged.
     */
    private void showPage(LoginPage page, boolean showGoBack) {
        if (page != null) {
            channelFactory.showPage(page.getIndex());
            setGoBackVisible(showGoBack);
            switch (page) {
                case LOGIN_WITH_USER:
                case LOGIN_URS_CHANNEL:
                case LOGIN_MOBILE2_VERIFY:
                case LOGIN_MOBILE_ONE_PASS:
                case LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE:
                case LOGIN_QRCODE_LOGIN:
                    privacyContentView.setVisibility(View.GONE);
                    break;
                default:
                    privacyContentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the page first, then records it; stacked false displays the page without adding a
     * history entry.
     */
    private void switchPage(LoginPage page, boolean showGoBack, boolean stacked) {
        showPage(page, showGoBack);
        pageStack.push(page, stacked);
    }

    /**
     * Passes checked straight through. The page callbacks below pass true, so when privacy is
     * required the runnable runs without the dialog.
     */
    private void runAfterAgreement(Runnable runnable, boolean checked) {
        checkAgreement(runnable, checked, false, null);
    }

    /**
     * Wires the privacy row. A tap anywhere on the row or its text flips the toggle, the text gets
     * the clickable privacy span and is widened to fit, and the toggle starts at
     * data.initialChecked and reports changes to the host.
     */
    private void initPrivacyViews() {
        privacyContentView = activity.findViewById(R.id.netease_mpay__privacy_checkbox_content);
        SafeClickListener onClickListener = new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Flips the toggle by passing the negation of its current isFastClick value, then
                // reports isFastClick to the host; this class reads isFastClick as the checked
                // state throughout.
                privacyCheckBox.setExpanded(!privacyCheckBox.isFastClick());
                onPrivacyChecked(privacyCheckBox.isFastClick());
            }
        };

        privacyContentView.setOnClickListener(onClickListener);
        TextView privacyTipView = privacyContentView.findViewById(R.id.netease_mpay__privacy_rule);
        privacyTipView.setOnClickListener(onClickListener);
        // A transparent highlight stops a tap on the span from drawing a colored background.
        privacyTipView.setHighlightColor(Color.TRANSPARENT);

        buildPrivacyText(privacyTipView, false, false, null);
        fitTextWidth(privacyTipView);

        View selectedView = privacyContentView.findViewById(R.id.netease_mpay__rule_selected);
        View unselectedView = privacyContentView.findViewById(R.id.netease_mpay__rule_unselected);

        // Starts from the host-supplied initial state; the toggle listener keeps the host informed
        // of every later change.
        privacyCheckBox = new VisibilityToggle(selectedView, unselectedView, data.initialChecked)
                .setListener(new VisibilityToggle.ToggleListener() {
                    @Override
                    public void onToggled(boolean isChecked) {
                        onPrivacyChecked(isChecked);
                    }
                });

        privacyTip = new PrivacyTipPopup(activity, privacyTipView);
    }

    /**
     * Waits for the first layout that gives the view a positive width, then removes itself so it
     * runs only once. If the measured text is wider than the view, the view is widened to that
     * width: a width of 300 and a measured 342.7 set the width to 342, because the cast truncates.
     */
    private static void fitTextWidth(final TextView textView) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = textView.getWidth();
                if (width <= 0) {
                    return;
                }
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                float textLength = textView.getPaint().measureText(textView.getText().toString());
                Logger2.log("textViewOverFlowed origin: " + width + " " + textLength);
                if (width < textLength) {
                    final ViewGroup.LayoutParams params = textView.getLayoutParams();
                    params.width = (int) textLength;
                    Logger2.log("textViewOverFlowed new: " + params.width);

                    textView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Stores the phone number and listener used by the verify page, then pushes that page with a
     * back arrow. They are set before the switch so they are in place when the page is shown.
     */
    public void setVerifyListener(String phone, VerifyListener listener) {
        mToken = phone;
        mListener = listener;
        switchPage(LoginPage.LOGIN_MOBILE2_VERIFY, true, true);
    }

    /**
     * Stores the one-pass data, then replaces the current mobile page with its one-pass
     * counterpart: LOGIN_PREFER_MOBILE_FIRST_PAGE becomes LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE,
     * and LOGIN_MOBILE_CHANNEL becomes LOGIN_MOBILE_ONE_PASS. The back-arrow flag is taken before
     * the pop, so [LOGIN_MOBILE_CHANNEL, sentinel] gives true and ends as [LOGIN_MOBILE_ONE_PASS,
     * sentinel].
     */
    public void switchToMobileChannel(String accessToken, String operatorCode, String oauthUdid) {
        data.setOneKeyParams(accessToken, operatorCode, oauthUdid);
        boolean showGoBack = !pageStack.isEmpty();
        LoginPage poppedPage = pageStack.pop();
        LoginPage sourcePage;
        if (LoginPage.LOGIN_PREFER_MOBILE_FIRST_PAGE == poppedPage) {
            sourcePage = LoginPage.LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE;
        } else if (LoginPage.LOGIN_MOBILE_CHANNEL == poppedPage) {
            sourcePage = LoginPage.LOGIN_MOBILE_ONE_PASS;
        } else return;
        switchPage(sourcePage, showGoBack, true);
    }

    public interface VerifyListener {
        void onVerifySuccess(SmsLoginView.CountdownCallbacks mTimerCallback);

        void onVerifyError(String reason);
    }

    /**
     * Set by setVerifyListener together with mToken, and used by the verify page's callbacks.
     */
    private VerifyListener mListener;
    private String mToken;

    /**
     * Builds the page object for each LoginPage id and names some of the pages. Each page's
     * callbacks forward to listener, and most login actions pass the privacy check first.
     */
    private class ChannelViewFactory extends PageManager {

        @Override
        protected String getPageName(int pageId) {
            String pageName = null;
            switch (LoginPage.fromIndex(pageId)) {
                case LOGIN_PREFER_MOBILE_FIRST_PAGE:
                case LOGIN_PREFER_MOBILE2_FIRST_PAGE:
                    pageName = "user_index";
                    break;
                case LOGIN_MOBILE_ONE_PASS:
                case LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE:
                    pageName = "mobile_selfcheck";
                    break;
                case LOGIN_WITH_USER:
                    pageName = "token_login";
                    break;
                case LOGIN_MORE_CHANNEL_FIRST_PAGE:
                case LOGIN_MORE_CHANNEL_SECOND_PAGE:
                    pageName = "more_login";
                    break;
                case LOGIN_MOBILE_CHANNEL:
                case LOGIN_MOBILE2_CHANNEL:
                case LOGIN_URS_CHANNEL:
                case LOGIN_QRCODE_LOGIN:
                case LOGIN_DOUYIN_CLOUD:
                case LOGIN_MOBILE2_VERIFY:
                case LOGIN_OUT_AUTH_LOGIN_PAGE_MOCK:
                default:
                    break;
            }
            return pageName;
        }

        @Override
        public BaseLoginView createPage(final int pageIndex) {
            switch (LoginPage.fromIndex(pageIndex)) {
                case LOGIN_WITH_USER:
                    return new UserLoginPage(activity, buildUserParams(), new UserLoginPage.UserLoginCallback() {
                        @Override
                        public void onOtherLogin() {
                            // Leaves the saved-user page for whatever resolveLoginPage picks,
                            // pushing it with a back arrow.
                            showCurrentPage();
                        }

                        @Override
                        public void onAccountDeleted(Account account) {
                            listener.onAccountDeleted(account);
                        }

                        @Override
                        public void loadAvatar(ImageView avatarView, int channelId) {
                            listener.loadAvatar(avatarView, channelId);
                        }

                        @Override
                        public void showDeleteDialog(String realTitle, String realMessage, DialogInterface.OnClickListener onDeleteListener, String realCancelText, DialogInterface.OnClickListener onCancelListener, boolean selfContained) {
                            listener.showDeleteDialog(realTitle, realMessage, onDeleteListener, realCancelText, onCancelListener, selfContained);
                        }

                        @Override
                        public void onMessage(String message) {
                            listener.onMessage(message);
                        }

                        @Override
                        public void onLogin(Account account) {
                            listener.onAccountSelected(account);
                        }
                    });
                case LOGIN_PREFER_MOBILE_FIRST_PAGE:
                    return new LoginPresenter(activity, new LoginPresenter.ChannelsParams(data.mobileChannels, data.channelInfo), new LoginPresenter.LoginTypeView() {
                        @Override
                        public void onChannelSelected(int channelId) {
                            // Channel 10001 and an already-checked box go straight to the host;
                            // any other channel waits for the agreement dialog.
                            if (10001 == channelId || privacyCheckBox.isFastClick()) {
                                listener.onChannelClick(channelId);
                            } else {
                                requireAgreement(() -> listener.onChannelClick(channelId));
                            }
                        }

                        @Override
                        public void showChannel(View entryView, TextView textView, LoginEntry entry) {
                            listener.onChannelBind(entryView, textView, entry);
                        }

                        @Override
                        public void onMessage(String message) {
                            listener.onMessage(message);
                        }

                        @Override
                        public boolean isMobileEditable() {
                            return listener.isMobileEditable();
                        }

                        @Override
                        public void onSubmit(String number) {
                            if (privacyCheckBox.isFastClick()) {
                                listener.onMobileLogin(number);
                            } else {
                                runAfterAgreement(() -> listener.onMobileLogin(number), true);
                            }
                        }

                        @Override
                        public void onMobileSubmitted(String number) {
                            if (privacyCheckBox.isFastClick()) {
                                listener.onMobile2Login(number);
                            } else {
                                runAfterAgreement(() -> listener.onMobile2Login(number), true);
                            }
                        }

                        @Override
                        public void onCancel() {
                            listener.onCancel();
                        }
                    });
                case LOGIN_PREFER_MOBILE2_FIRST_PAGE:
                    // Same gate as the mobile-first presenter, but built on the mobile2 channel
                    // list; this page reports mobile editing as off and ignores cancel.
                    return new AlternateLoginPresenter(activity, new LoginPresenter.ChannelsParams(data.mobile2Channels, data.channelInfo), new LoginPresenter.LoginTypeView() {
                        @Override
                        public void onChannelSelected(int channelId) {
                            if (10001 == channelId || privacyCheckBox.isFastClick()) {
                                listener.onChannelClick(channelId);
                            } else {
                                requireAgreement(() -> listener.onChannelClick(channelId));
                            }
                        }

                        @Override
                        public void showChannel(View entryView, TextView textView, LoginEntry entry) {
                            listener.onChannelBind(entryView, textView, entry);
                        }

                        @Override
                        public void onMessage(String message) {
                            listener.onMessage(message);
                        }

                        @Override
                        public boolean isMobileEditable() {
                            return false;
                        }

                        @Override
                        public void onSubmit(String number) {
                            if (privacyCheckBox.isFastClick()) {
                                listener.onMobileLogin(number);
                            } else {
                                runAfterAgreement(() -> listener.onMobileLogin(number), true);
                            }
                        }

                        @Override
                        public void onMobileSubmitted(String number) {
                            if (privacyCheckBox.isFastClick()) {
                                listener.onMobile2Login(number);
                            } else {
                                runAfterAgreement(() -> listener.onMobile2Login(number), true);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                case LOGIN_MOBILE_CHANNEL:
                    // Plain mobile entry page built from the mobile channel list. Cancel and the
                    // editable flag come from the host.
                    return new MobileLoginPage<>(LoginView.this.activity, new LoginData<>(data.mobileChannels),
                            new MobileLoginPage.MobileLoginView() {
                                @Override
                                public void onSubmit(String mobile) {
                                    if (privacyCheckBox.isFastClick()) {
                                        listener.onMobileLogin(mobile);
                                    } else {
                                        runAfterAgreement(() -> listener.onMobileLogin(mobile), true);
                                    }
                                }

                                @Override
                                public void onMessage(String url) {
                                    listener.onMessage(url);
                                }

                                @Override
                                public boolean isMobileEditable() {
                                    return listener.isMobileEditable();
                                }

                                @Override
                                public void onCancel() {
                                    listener.onCancel();
                                }
                            });
                case LOGIN_MOBILE2_CHANNEL:
                    // Mobile2 entry page; it only forwards submitted numbers and messages.
                    return new NoneUserLoginPage<>(activity, new LoginData<>(data.mobile2Channels),
                            new NoneUserLoginPage.NoneUserLoginView() {

                                @Override
                                public void onMobileSubmitted(String mobile) {
                                    if (privacyCheckBox.isFastClick()) {
                                        listener.onMobile2Login(mobile);
                                    } else {
                                        runAfterAgreement(() -> listener.onMobile2Login(mobile), true);
                                    }
                                }

                                @Override
                                public void onMessage(String message) {
                                    listener.onMessage(message);
                                }
                            });
                case LOGIN_URS_CHANNEL:
                    // Starts with the URS id from data. The password callback is handed to the
                    // host unchanged so the host can answer the page directly.
                    return new UrsLoginPage(activity, new UrsLoginPage.UrsLoginData(true, data.ursId), new UrsLoginPage.UrsLoginActions() {
                        @Override
                        public void onMessage(String message) {
                            listener.onMessage(message);
                        }

                        @Override
                        public void onForgetPassword() {
                            listener.onForgetPassword();
                        }

                        @Override
                        public void onRegister() {
                            listener.onRegister();
                        }

                        @Override
                        public void onLogin(String account, String password, UrsLoginPage.UrsPasswordCallback callback) {
                            listener.onLogin(account, password, callback);
                        }
                    });
                case LOGIN_QRCODE_LOGIN:
                    return new QrcodeLoginPage(activity, null, new QrcodeLoginPage.QrcodeLoginListener() {
                        @Override
                        public void setStateCallback(QrLoginActivity.QrLoginCallback callback) {
                            listener.onQrLogin(callback);
                        }

                        @Override
                        public boolean isChecked() {
                            // Reports whether the back arrow is showing, which is the case when
                            // this page was reached with history below it.
                            return goBackView != null && goBackView.getVisibility() == View.VISIBLE;
                        }

                        @Override
                        public void onSwitchOn() {
                            listener.onLoading();
                        }

                        @Override
                        public void onSwitchOff() {
                            // Switching off moves to LOGIN_PREFER_MOBILE_FIRST_PAGE through
                            // switchMobilePage.
                            switchMobilePage();
                        }

                        @Override
                        public void onMessage(String message) {
                            listener.onMessage(message);
                        }
                    });
                // Out-of-range ids arrive here as LOGIN_MORE_CHANNEL_FIRST_PAGE by way of
                // fromIndex, and the sentinel id also gets the first channel list; a null
                // channelInfo gives the page a null entry list.
                case LOGIN_MORE_CHANNEL_FIRST_PAGE:
                case LOGIN_OUT_AUTH_LOGIN_PAGE_MOCK:
                default:
                    return new ChannelListPage(activity, new ChannelListPage.ChannelListData(ChannelListPage.LoginMode.LOGIN, data.channelInfo != null ? data.channelInfo.getFirstEntries() : null),
                            new ChannelListPage.ChannelListView() {

                                @Override
                                public void onEntryClick(int channelId) {
                                    if (10001 == channelId || privacyCheckBox.isFastClick()) {
                                        listener.onChannelClick(channelId);
                                    } else {
                                        requireAgreement(() -> listener.onChannelClick(channelId));
                                    }
                                }

                                @Override
                                public void onEntryBind(View entryView, TextView textView, LoginEntry entry) {
                                    listener.onTextBind(entryView, textView, entry);
                                }

                                @Override
                                public void onMessage(String message) {
                                    listener.onMessage(message);
                                }
                            });
                // Both one-pass ids share one page built from oneKeyParams, which stays null
                // unless setOneKeyParams ran. Other-login returns to the matching plain mobile
                // page through switchMobilePage.
                case LOGIN_MOBILE_ONE_PASS:
                case LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE:
                    return new OnePassLoginView(activity, data.oneKeyParams, new OnePassLoginView.OnePassLoginActions() {

                        @Override
                        public void onOtherLogin() {
                            switchMobilePage();
                        }

                        @Override
                        public void setAvatar(ImageView avatarView) {
                            // The one-pass avatar is always loaded for channel id 7.
                            listener.loadAvatar(avatarView, 7);
                        }

                        @Override
                        public void onAccountLogin(String name) {
                            listener.onAccountLogin(name);
                        }

                        @Override
                        public void setPrivacyChecked(boolean checked) {
                            listener.setPrivacyChecked(checked);
                        }

                        @Override
                        public void onUserAgreement(String title) {
                            listener.onUserAgreement(title);
                        }

                        @Override
                        public void onPrivacyRule() {
                            listener.onPrivacyRuleClick();
                        }

                        @Override
                        public void onServiceRule() {
                            listener.onServiceRuleClick();
                        }

                        @Override
                        public void onMessage(String message) {
                            listener.onMessage(message);
                        }
                    });
                case LOGIN_DOUYIN_CLOUD:
                    // Takes the first entry in data.channels with channelId 26, or null when none
                    // matches, for the cloud page.
                    LoginEntry douyinEntry = null;
                    for (LoginEntry entry : data.channels) {
                        if (entry.channelId == 26) {
                            douyinEntry = entry;
                            break;
                        }
                    }
                    return new DouyinCloudLoginPage<>(activity, new DouyinCloudLoginPage.CloudLoginData(data.accountInfo, douyinEntry), new DouyinCloudLoginPage.CloudLoginView() {
                        @Override
                        public void onLoginClick() {
                            // Fetches login info through MPayBridge. On success the token goes to
                            // the host as channel 26 login data; on failure only the message is
                            // shown.
                            Runnable task = new Runnable() {
                                @Override
                                public void run() {
                                    MPayBridge.getInstance().fetchLoginInfo(activity, null, new com.netease.mpay.bridge.LoginCallback() {
                                        @Override
                                        public void onSuccess(String account, String token, String ext) {
                                            listener.onChannelLogin(26, token);
                                        }

                                        @Override
                                        public void onFailed(int err, String message) {
                                            listener.onMessage(message);
                                        }
                                    });
                                }
                            };
                            // Runs the fetch now when the box is checked; otherwise it runs only
                            // after the user agrees in the dialog.
                            if (privacyCheckBox.isFastClick()) {
                                task.run();
                            } else {
                                requireAgreement(task);
                            }
                        }

                        @Override
                        public void onMessage(String message) {
                            listener.onMessage(message);
                        }
                    });
                case LOGIN_MOBILE2_VERIFY:
                    // Built with the phone number stored by setVerifyListener. Captcha sending
                    // hands the countdown callbacks to mListener, and nothing happens when no
                    // listener has been set.
                    return new SmsLoginPage2(activity, new AbstractVerifyPage.VerifyParams(26, mToken, false, true), new AbstractVerifyPage.VerifyCallback() {
                        @Override
                        public void sendCaptcha(SmsLoginView.CountdownCallbacks timerCallback) {
                            if (mListener != null) {
                                mListener.onVerifySuccess(timerCallback);
                            }
                        }

                        @Override
                        public void onCaptchaEntered(String captcha) {
                            if (mListener != null) {
                                mListener.onVerifyError(captcha);
                            }
                        }

                        @Override
                        public void onSwitchMode(int mode) {
                        }

                        @Override
                        public void onMessage(String message) {
                            listener.onMessage(message);
                        }
                    });
                case LOGIN_MORE_CHANNEL_SECOND_PAGE:
                    // Same gate as the first channel list, but built on channelInfo's second
                    // entries.
                    return new ChannelListPage(activity, new ChannelListPage.ChannelListData(ChannelListPage.LoginMode.LOGIN, data.channelInfo != null ? data.channelInfo.getSecondEntries() : null),
                            new ChannelListPage.ChannelListView() {
                                @Override
                                public void onEntryClick(int channelId) {
                                    if (10001 == channelId || privacyCheckBox.isFastClick()) {
                                        listener.onChannelClick(channelId);
                                    } else {
                                        requireAgreement(() -> listener.onChannelClick(channelId));
                                    }
                                }

                                @Override
                                public void onEntryBind(View entryView, TextView textView, LoginEntry entry) {
                                    listener.onTextBind(entryView, textView, entry);
                                }

                                @Override
                                public void onMessage(String message) {
                                    listener.onMessage(message);
                                }
                            });
            }
        }

        /**
         * Only the verify page needs cleanup, so its captcha input is reset and other pages are
         * left as they are.
         */
        public void destroyCurrentView() {
            BaseLoginView view = getCurrentPage();
            if (view instanceof SmsLoginPage2) {
                ((SmsLoginPage2) view).resetCaptchaInput();
            }
        }
    }

    /**
     * Clears the history, including any sentinel, and shows the resolved page as the only entry
     * with no back arrow. Because current is null during resolution, one-pass data can select
     * LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE.
     */
    public void showDefaultPage() {
        pageStack.clear();
        switchPage(resolveLoginPage(), false, true);
    }

    /**
     * Checks in this order: the QR page when the flag and channelInfo.extra are both set; the
     * first channel list when channelInfo.single is set or there is one group with exactly two
     * entries; then the lone entry's channel id; then whether channel 7 or 14 is enabled; and
     * finally the first channel list. channelInfo must be non-null. For example, one group with a
     * single channel-7 entry gives LOGIN_MOBILE_ONE_PASS when oneKeyParams is set and
     * LOGIN_MOBILE_CHANNEL when it is not.
     */
    private LoginPage resolveLoginPage() {
        if (ChannelFlags.isQrLoginEnabled() && data.channelInfo.extra) {
            return LoginPage.LOGIN_QRCODE_LOGIN;
        }

        if (data.channelInfo.single) {
            return LoginPage.LOGIN_MORE_CHANNEL_FIRST_PAGE;
        }

        ArrayList<LoginEntry> entries = data.channelInfo.getFirstEntries();
        if (1 == data.channelInfo.groups.size() && entries != null && 2 == entries.size()) {
            return LoginPage.LOGIN_MORE_CHANNEL_FIRST_PAGE;
        }

        LoginEntry firstEntry = null;
        // A lone entry is only taken when there is exactly one group; with two groups firstEntry
        // stays null and the enabled-channel checks decide.
        if (1 == data.channelInfo.groups.size() && entries != null && 1 == entries.size()) {
            firstEntry = entries.get(0);
        }

        if (firstEntry != null && 7 == firstEntry.channelId) {
            return data.oneKeyParams != null ? LoginPage.LOGIN_MOBILE_ONE_PASS : LoginPage.LOGIN_MOBILE_CHANNEL;
        }

        if (firstEntry != null && 14 == firstEntry.channelId) {
            return LoginPage.LOGIN_MOBILE2_CHANNEL;
        }

        if (firstEntry != null && 1 == firstEntry.channelId) {
            return LoginPage.LOGIN_MORE_CHANNEL_FIRST_PAGE;
        }

        if (firstEntry != null && 26 == firstEntry.channelId) {
            return LoginPage.LOGIN_DOUYIN_CLOUD;
        }

        if (data.channelInfo.isEntryEnabled(activity, 7)) {
            // The one-pass first page is chosen only when no page is current yet, that is on the
            // first resolution or right after clear, and one-pass data exists. Later resolutions,
            // such as from showCurrentPage, get the plain mobile-first page.
            return pageStack.current == null && data.oneKeyParams != null ? LoginPage.LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE : LoginPage.LOGIN_PREFER_MOBILE_FIRST_PAGE;
        }

        if (data.channelInfo.isEntryEnabled(activity, 14)) {
            return LoginPage.LOGIN_PREFER_MOBILE2_FIRST_PAGE;
        }

        return LoginPage.LOGIN_MORE_CHANNEL_FIRST_PAGE;
    }

    private UserLoginPage.UserLoginParams buildUserParams() {
        // The flag is true when channelInfo has at least one group, with a null check at each
        // step.
        return new UserLoginPage.UserLoginParams(data.userInfo, data.accountInfo, data.channelInfo != null && data.channelInfo.groups != null && data.channelInfo.groups.size() > 0);
    }

    /**
     * Acts only if the factory already holds a saved-user page. If the data now calls for the
     * privacy tip, for example when no stored accounts remain, the flow restarts at the default
     * page; otherwise the page is reloaded with fresh params and resumed.
     */
    public void refreshUserPage() {
        BaseLoginView view = channelFactory.getPage(LoginPage.LOGIN_WITH_USER.getIndex());
        if (view instanceof UserLoginPage) {
            if (data.needsPrivacyTip()) {
                showDefaultPage();
            } else {
                UserLoginPage userLoginPage = (UserLoginPage) view;
                userLoginPage.setInitData(buildUserParams());
                userLoginPage.onResume();
            }

        }
    }

    public void destroyView() {
        channelFactory.destroyCurrentView();
    }

    public void showMoreChannel() {
        // The second channel list is always pushed with a back arrow, so back returns to the page
        // that opened it.
        switchPage(LoginPage.LOGIN_MORE_CHANNEL_SECOND_PAGE, true, true);
    }

    public void showDouyinCloud() {
        switchPage(LoginPage.LOGIN_DOUYIN_CLOUD, true, true);
    }

    public void showCurrentPage() {
        // Re-resolves the page from the current data and pushes it with a back arrow on top of the
        // existing history.
        switchPage(resolveLoginPage(), true, true);
    }

    /**
     * Replaces the current page with a plain mobile page: the QR page or the one-pass first page
     * become LOGIN_PREFER_MOBILE_FIRST_PAGE, and LOGIN_MOBILE_ONE_PASS becomes
     * LOGIN_MOBILE_CHANNEL. The back-arrow flag is read before the pop, because afterwards the
     * lower entry is current and a single entry reads as empty; [QR, sentinel] gives true,
     * matching the final [LOGIN_PREFER_MOBILE_FIRST_PAGE, sentinel].
     */
    public void switchMobilePage() {
        boolean showGoBack = !pageStack.isEmpty();
        LoginPage poppedPage = pageStack.pop();
        LoginPage toPage;
        if (LoginPage.LOGIN_QRCODE_LOGIN == poppedPage || LoginPage.LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE == poppedPage)
            toPage = LoginPage.LOGIN_PREFER_MOBILE_FIRST_PAGE;
        else if (LoginPage.LOGIN_MOBILE_ONE_PASS == poppedPage)
            toPage = LoginPage.LOGIN_MOBILE_CHANNEL;
        else return;

        switchPage(toPage, showGoBack, true);
    }

    public boolean isQrCodeShowing() {
        // Compares the stack's current page, so a QR page shown without being recorded still
        // counts.
        return pageStack.current == LoginPage.LOGIN_QRCODE_LOGIN;
    }

    public boolean isPrivacyChecked() {
        // Reads the toggle's isFastClick value, the same value the page callbacks use as the
        // checked state.
        return privacyCheckBox.isFastClick();
    }
}
