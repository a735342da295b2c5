/*
 * One-tap login page. It shows a single account with an avatar, a login button, a link to other
 * login methods and a privacy-consent row. The consent row is a VisibilityToggle between selected
 * and unselected images. Taps work on the row and on a message whose clickable spans open the user
 * agreement, privacy rules and service rules, and each consent change goes to setPrivacyChecked.
 * Login calls onAccountLogin directly when the toggle reports isFastClick(); otherwise it goes
 * through checkPrivacyThen. The agreed flag comes from the account type. When agreed is set, a
 * layout listener shows or dismisses a privacy tip popup. show() collapses the toggle each time
 * the page appears.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkContext;
import com.netease.mpay.task.PrivacyConfirmDialog;
import com.netease.mpay.logintype.LoginTypes;
import com.netease.mpay.view.widget.PrivacyTipPopup;
import com.netease.mpay.view.widget.VisibilityToggle;
import com.netease.mpay.widget.SpanUtils;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;

import java.util.ArrayList;

public class OnePassLoginView extends BaseLoginView<OnePassLoginView.OnePassLoginData, OnePassLoginView.OnePassLoginActions> {

    /**
     * Values for the page: the displayed account string, the optional agreement name and URL, and
     * the account type used to set agreed.
     */
    public static class OnePassLoginData {
        private String account;
        private String agreementName;
        private String agreementUrl;
        private int accountType;

        public OnePassLoginData(String account, String agreementName, String agreementUrl, int accountType) {
            this.account = account;
            this.agreementName = agreementName;
            this.agreementUrl = agreementUrl;
            this.accountType = accountType;
        }
    }

    public interface OnePassLoginActions extends LoginErrorListener {
        void setAvatar(ImageView avatar);
        void onOtherLogin();
        void onAccountLogin(String account);
        void onUserAgreement(String url);
        void onPrivacyRule();
        void onServiceRule();
        void setPrivacyChecked(boolean checked);
    }

    private PrivacyTipPopup privacyTip;
    private VisibilityToggle privacyCheckbox;
    private View privacyContent;
    /**
     * Set in render() from LoginTypes.isPrivilegedType(accountType) and not changed elsewhere in
     * this class. It decides whether the popup listener is added and which branch checkPrivacyThen
     * takes.
     */
    private boolean agreed;

    public OnePassLoginView(Activity activity, OnePassLoginData initData, OnePassLoginActions callbacks) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_one_pass), initData, callbacks);
    }

    // ruleType: 1 user agreement, 2 service rule, 3 privacy rule
    private class PrivacyLinkClickListener extends SafeClickListener {
        int ruleType;
        private PrivacyLinkClickListener(int ruleType) { this.ruleType = ruleType; }
        /**
         * Does nothing if callbacks is null or ruleType is outside 1 to 3. Only type 1 passes
         * data, the agreement URL.
         */
        @Override
        public void onSafeClick(View v) {
            if (null == callbacks) {
                return;
            }
            if(1 == ruleType){
                callbacks.onUserAgreement(initData.agreementUrl);
            } else if(2 == ruleType){
                callbacks.onServiceRule();
            } else if(3 == ruleType) {
                callbacks.onPrivacyRule();
            }
        }
    }

    /**
     * Builds the consent sentence by appending strings and recording each link's start and end
     * offsets as it goes, so each span covers exactly the text just appended. The agreement link
     * and its trailing conjunction are added only when agreementName is non-empty; the privacy and
     * service links are always added. For example, with a 10-character lead-in and a 4-character
     * agreement name, the first span covers offsets 10 to 14. isThickTip chooses between two link
     * color resources: true for the dialog, false for the inline row.
     */
    private void buildPrivacyText(TextView messageView, boolean isThickTip) {
        ArrayList<SpanUtils.Span> linksClickableStrings = new ArrayList<>();
        StringBuilder builder = new StringBuilder(PluginHelper.getString(activity, R.string.netease_mpay__privacy_agreed));

        int linkColor = UiUtils.resolveColor(activity,
                isThickTip ? R.color.netease_mpay__font_h5 :  R.color.netease_mpay__font_h13, true);
        if (!TextUtils.isEmpty(initData.agreementName)) {
            int start = builder.length();
            builder.append(initData.agreementName);
            linksClickableStrings.add(new SpanUtils.Span(start, builder.length(), linkColor, new PrivacyLinkClickListener(1)));
            builder.append(PluginHelper.getString(activity, R.string.netease_mpay__ji));
        }

        int start = builder.length();
        builder.append(PluginHelper.getString(activity, R.string.netease_mpay__privacy_rule_text));
        linksClickableStrings.add(new SpanUtils.Span(start, builder.length(), linkColor, new PrivacyLinkClickListener(3)));
        builder.append(PluginHelper.getString(activity, R.string.netease_mpay__ji));

        start = builder.length();
        builder.append(PluginHelper.getString(activity, R.string.netease_mpay__service_rule_text));
        linksClickableStrings.add(new SpanUtils.Span(start, builder.length(), linkColor, new PrivacyLinkClickListener(2)));
        SpanUtils.setClickableText(messageView, builder.toString(), linksClickableStrings);
    }

    /**
     * When agreed is false, only a message asking for consent is shown and onAgreed does not run.
     * When agreed is true, a PrivacyConfirmDialog with the same linked text is shown. Agreeing
     * expands the toggle, reports consent and then runs onAgreed; refusing does nothing.
     */
    private void checkPrivacyThen(Runnable onAgreed) {
        if(!agreed) {
            String content = PluginHelper.getString(activity, R.string.netease_mpay__agree_rule_to_login);
            callbacks.onMessage(content);
            return;
        }

        new PrivacyConfirmDialog(activity, new PrivacyConfirmDialog.PrivacyDialogListener() {
            @Override
            public void onAgree() {
                privacyCheckbox.setExpanded(true);
                notifyAgreed(true);
                onAgreed.run();
            }

            @Override
            public void onRefuse() {}

            @Override
            public void bindMessageView(TextView messageView) {
                buildPrivacyText(messageView, true);
            }
        }).show();
    }

    private void notifyAgreed(boolean agree) {
        callbacks.setPrivacyChecked(agree);
    }

    private void bindPrivacy() {
        privacyContent = rootView.findViewById(R.id.netease_mpay__privacy_checkbox_content);
        // Sets the toggle to the opposite of its current isFastClick() value. It then reports
        // isFastClick() as read after that call. The toggle is created later in this method but
        // before any tap can arrive.
        SafeClickListener safeClickListener = new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                privacyCheckbox.setExpanded(!privacyCheckbox.isFastClick());
                notifyAgreed(privacyCheckbox.isFastClick());
            }
        };
        privacyContent.setOnClickListener(safeClickListener);

        TextView messageView = rootView.findViewById(R.id.netease_mpay__agree_rule);
        messageView.setOnClickListener(safeClickListener);
        // A transparent highlight keeps span taps from leaving a colored background on the
        // message.
        messageView.setHighlightColor(Color.TRANSPARENT);
        buildPrivacyText(messageView, false);// 构建隐私说明


        // Starts with the initial state false. The listener forwards each onToggled value to
        // setPrivacyChecked.
        privacyCheckbox = new VisibilityToggle(rootView.findViewById(R.id.netease_mpay__rule_selected),
                rootView.findViewById(R.id.netease_mpay__rule_unselected), false)
                .setListener(new VisibilityToggle.ToggleListener() {
            @Override
            public void onToggled(boolean toggled) {
                notifyAgreed(toggled);
            }
        });

        // The tip popup is anchored to the consent message view.
        privacyTip = new PrivacyTipPopup(activity, messageView);
    }

    @Override
    void render() {
        // Must be set before the layout-listener decision below and before any login click reads
        // it.
        agreed = LoginTypes.isPrivilegedType(initData.accountType);

        ImageView avatar = rootView.findViewById(R.id.netease_mpay__account_icon);
        callbacks.setAvatar(avatar);

        TextView accountName = rootView.findViewById(R.id.netease_mpay__account);
        accountName.setText(initData.account);

        Button loginButton = rootView.findViewById(R.id.netease_mpay__login);
        // In a role-bind scene both buttons use bind wording; their actions stay the same.
        loginButton.setText(SdkContext.getInstance().isRoleBindScene() ? R.string.netease_mpay__confirm_bind : R.string.netease_mpay__login);
        loginButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Skips the consent flow when isFastClick() is true; otherwise the login call is
                // deferred into checkPrivacyThen.
                if (privacyCheckbox.isFastClick()) {
                    callbacks.onAccountLogin(initData.account);
                } else {
                    checkPrivacyThen(() -> callbacks.onAccountLogin(initData.account));
                }
            }
        });

        TextView loginOtherButton = rootView.findViewById(R.id.netease_mpay__login_with_other);
        loginOtherButton.setText(SdkContext.getInstance().isRoleBindScene() ? R.string.netease_mpay__bind_other_channel : R.string.netease_mpay__login_with_other_accounts);
        loginOtherButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callbacks.onOtherLogin();
            }
        });

        // Runs before any click can arrive, so privacyCheckbox is non-null when the login listener
        // reads it.
        bindPrivacy();

        if (agreed) {
            // The listener is not removed in this class. It runs on every layout pass and keeps
            // the popup in step with the page's visibility and the toggle state.
            privacyContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Returns early on layout passes that arrive while rootView or the toggle is
                    // null.
                    if (null == rootView || null == privacyCheckbox) {
                        return;
                    }
                    //该页面不显示时、或者复选框被选中，不显示隐私同意引导
                    if (View.VISIBLE != rootView.getVisibility() || privacyCheckbox.isFastClick()) {
                        Logger2.log("OnePassLoginView renderLayout mLoginPrivacyTip.dismiss();");
                        privacyTip.dismiss();
                    } else {
                        Logger2.log("OnePassLoginView renderLayout mLoginPrivacyTip.show();");
                        privacyTip.show();
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();

        // Collapses the toggle on every show(), after render() or refreshOnResume(), so the
        // displayed consent resets whenever the page reappears. The null check covers a null
        // rootView: show() then returns before render() creates the toggle.
        if(null != privacyCheckbox) {
            privacyCheckbox.setExpanded(false);
        }
    }
}
