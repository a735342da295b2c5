/*
 * Shows a small profile card for the account logged in on the current channel, with its name, a
 * nickname line only in landscape, and its avatar, plus switch account and close buttons. onCreate
 * checks the callback and stored account before building the view, and updateUserInfo redraws the
 * fields on creation and after a layout orientation change. Every button or ignore event ends in
 * finishWithResult, which may notify the callback's onDialogFinish and then finishes the activity.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.intent.ActionParams;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CallbackIntent;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.image.DefaultBitmapTransform;
import com.netease.mpay.widget.image.ImageLoader2;

public class UserInfoPage extends BaseController2 {

    private AccountStore accountStore;
    private Account account;
    private LoginConfig globalConfig;

    /**
     * True when landscape resources are in use; only then is the nickname line shown.
     */
    private boolean wideLayout;

    public UserInfoPage(FragmentActivity activity) {
        super(activity);
    }

    protected CallbackIntent createIntentWrapper(Intent intent) {
        return new CallbackIntent(intent);
    }

    /**
     * For dialogResult true the callback gets onDialogFinish; a non-null handler then finishes
     * with its own result, otherwise the activity just finishes.
     */
    private void finishWithResult(ActivityResultHandler intent, boolean dialogResult) {
        if (dialogResult && (null != ((CallbackIntent) params).callback)) {
            ((CallbackIntent) params).callback.onDialogFinish();
        }
        if (intent != null) {
            intent.finishWithResult(activity);
        } else {
            activity.finish();
        }
    }

    private void onSwitchAccountClick() {
        // Launch options are passed only when keepSession is false; with kept sessions they are
        // null, and no login start is reported in that case.
        LoginManager.getInstance().startLogin(activity, ((CallbackIntent) params).getSource(), ActionParams.ActionType.SWITCH_ACCOUNT, null, globalConfig.keepSession ? null : new ActivityLauncher.LaunchOptions(false), ((CallbackIntent) params).callback, 0);
        if (!globalConfig.keepSession) {
            StatsTracker.reportLoginStart(activity);
        }
        closeWithResult(false);
    }

    private void closeWithResult(boolean withResult) {
        finishWithResult(null, withResult);
    }

    /**
     * The username is set only when the display nickname is non-empty, so otherwise the layout's
     * own text stays; the avatar is loaded only for a non-empty avatarUrl.
     */
    private void updateUserInfo() {
        if (null == account) {
            return;
        }

        TextView nameTextView = activity.findViewById(R.id.netease_mpay__login_center_username);
        if (!TextUtils.isEmpty(account.getNickname(false))) {
            nameTextView.setText(account.getNickname(false));
        }

        TextView nicknameTextView = activity.findViewById(R.id.netease_mpay__login_center_nickname);
        // The second nickname form appears only in landscape and only when PhoneUtils.hasValue
        // accepts it; otherwise the line is hidden so portrait never shows it.
        if (wideLayout && PhoneUtils.hasValue(account.getNickname(true))) {
            nicknameTextView.setVisibility(View.VISIBLE);
            nicknameTextView.setText(account.getNickname(true));
        } else {
            nicknameTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(account.avatarUrl)) {
            final int size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_50);
            new ImageLoader2(account.avatarUrl, size, size).setTransform(new DefaultBitmapTransform()).load(activity, ((CallbackIntent) params).getAppId(), (ImageView) activity.findViewById(R.id.netease_mpay__login_urs_avatar));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the callback is checked here, so getAppId may be null when the store is built
        // below.
        if (null == ((CallbackIntent) params).callback) {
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

        activity.setContentView(R.layout.netease_mpay__login_center_user_info_3rd);

        // The back button is hidden and the close button goes through onBackPressedHandled, so
        // both paths send the dialog-finish notice.
        activity.findViewById(R.id.netease_mpay__go_back).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__close_window).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                onBackPressedHandled();
            }
        }.enableCustomListener());

        Button switchAccount = activity.findViewById(R.id.netease_mpay__switch_account);
        if (switchAccount != null) {
            switchAccount.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    onSwitchAccountClick();
                }
            }.enableCustomListener());
        }

        updateUserInfo();
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createIntentWrapper(intent);
    }

    @Override
    public boolean onBackPressedHandled() {
        closeWithResult(true);
        return true;
    }

    /**
     * The base handling runs first; the page is then closed with the dialog-finish notice and the
     * event is reported as handled.
     */
    @Override
    public boolean isIgnored() {
        super.isIgnored();
        closeWithResult(true);
        return true;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final boolean wide = SdkSupportUtils.isLandscapeResource(activity);
        // Only a change between portrait and landscape resources redraws the fields, since the
        // nickname line depends on it.
        if (wideLayout != wide) {
            wideLayout = wide;
            updateUserInfo();
        }
    }
}
