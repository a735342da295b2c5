/*
 * Drives the page shown after a QR code is scanned. Once an account is ready, it selects that
 * account and runs an authorization task with the scanned response. The activity then finishes
 * with a success, close, reload or error result. When the login method supports it, a
 * remember-login checkbox is built; its state goes to the authorization task, and toggling it
 * shows or cancels a tip toast. A "game_auth" auth type renames the page and disables
 * expired-token relogin. Errors pass through the shared login error handler, and a logout error
 * clears the token and offers to log in again.
 */
package com.netease.mpay.codescanner;

import com.netease.mpay.task.base.ResultCallback2;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.BaseAccountPresenter;
import com.netease.mpay.LoginManager;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayRouter;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.User;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.CommonConfig;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.intent.ActionParams;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.ErrorIntent;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.intent.QrCodeDataIntent;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.server.LoginMethodCodes;
import com.netease.mpay.server.response.ScanResponse;
import com.netease.mpay.server.response.SmsTokenResponse;
import com.netease.mpay.task.AuthorizeTask;
import com.netease.mpay.view.widget.VisibilityToggle;
import com.netease.mpay.view.widget.WelcomeBackPresenter;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;

public class ScanCodeLoginPage extends BaseAccountPresenter<QrCodeDataIntent> {

    /**
     * Stays null unless onViewClick finds remember-login supported; verifyScanLogin treats null as
     * unchecked.
     */
    private VisibilityToggle rememberCheckBox;

    private LinearLayout checkboxContent;

    /**
     * Lets the default-checked tip show only on the first initRememberCheckbox call, not on every
     * later rebuild of the checkbox.
     */
    private boolean firstLoad = true;

    /**
     * Loaded lazily on the first showRememberTip(true) and then reused.
     */
    private CommonConfig loginConfig;

    public ScanCodeLoginPage(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Acts only after LoginManager's callback finishes. For ERR_LOGOUT the message becomes the
     * relogin dialog text in findAccountById; any other error shows it as an alert.
     */
    private void onAuthError(ResultCallback2.ErrorCode errorCode, final String message) {
        LoginManager.getInstance().handleLoginError(activity, params, errorCode,
                currentAccount, null, 6, new LoginManager.ActionCallback() {
                    @Override
                    public void onDone() {
                        if (ResultCallback2.ErrorCode.ERR_LOGOUT.equals(errorCode)) {
                            // Drops the rejected token from the current account before the relogin
                            // prompt can call loginWithAccount with it.
                            currentAccount.token = null;
                            findAccountById(message);
                        } else {
                            dialog.showAlerter(message);
                        }
                    }
                });
    }

    private void onH5AuthSuccess(final String loginType, final Account account, final SmsTokenResponse tokenResponse) {
        // Reads the relogin flag and resets it at once, so it affects only this one success.
        boolean h5Relog = MpayRouter.getInstance().h5Login.isRelogin();
        MpayRouter.getInstance().h5Login.setRelogin(false);

        final LoginSuccessResult success = new LoginSuccessResult(loginType, account);
        // The activity finishes with success before the URL opens; the delayed runnable still uses
        // this activity to report stats and start the new task.
        success.finishWithResult(activity);

        Logger2.log("H5auth retGameAuthSuccess " + h5Relog);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.log("H5auth redirectUrl " + tokenResponse.loginToken);
                StatsTracker.reportH5AuthFinish(activity, "success");
                UiUtils.openUrlInNewTask(activity, tokenResponse.loginToken);
            }
        }, h5Relog ? 1000 : 500);
    }

    /**
     * Sends the remember flag as true only when the checkbox exists and is checked. A non-empty
     * loginToken in the reply takes the H5 path and returns early. Otherwise the page shows a
     * welcome-back view built from the game name and the account nickname and avatar, then
     * finishes with success.
     */
    private void verifyScanLogin(String loginType, ScanResponse response) {
        final AuthorizeTask authorizeTask = new AuthorizeTask(activity, params.getGameId(), params.getChannel(), loginType, response, params.extraData,
                rememberCheckBox != null && rememberCheckBox.isFastClick(), new AuthorizeTask.AuthCallback() {
            @Override
            public void onSuccess(final String loginType, final Account account, final SmsTokenResponse tokenResponse) {
                if (!TextUtils.isEmpty(tokenResponse.loginToken)) {
                    onH5AuthSuccess(loginType, account, tokenResponse);
                    return;
                }

                String tip = PluginHelper.getFormattedString(activity, R.string.netease_mpay__login_scancode_login_success_welcome_back_template,
                        params.response.gameName);

                new WelcomeBackPresenter(activity, params.getGameId(), account.getNickname(false), account.loginType, params.getChannel()).showWelcomeBackWeb(
                        account.getNickname(false), account.avatarUrl, tip);

                LoginSuccessResult success = new LoginSuccessResult(loginType, account);
                success.finishWithResult(activity);
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                onAuthError(errorCode, message);
            }
        });
        // Tags the task with the scanned auth type before starting it.
        authorizeTask.setTag(response.authType).start();
    }

    /**
     * Reveals the checkbox row, which is otherwise hidden. The row, with its widened touch area,
     * and the info text share one click listener. That listener flips the toggle and then shows or
     * hides the tip to match the new state.
     */
    private void initRememberCheckbox(View v) {
        checkboxContent = v.findViewById(R.id.netease_mpay__qrcode_login_checkbox_content);
        checkboxContent.setVisibility(View.VISIBLE);

        View.OnClickListener click = new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                rememberCheckBox.setExpanded(!rememberCheckBox.isFastClick());
                showRememberTip(rememberCheckBox.isFastClick());
            }
        };
        UiUtils.expandTouchAreaDefault(checkboxContent).setOnClickListener(click);
        TextView rememberInfo = checkboxContent.findViewById(R.id.netease_mpay__remember_login_info);
        rememberInfo.setOnClickListener(click);

        // Initial checked state comes from the login method's default-checked setting.
        boolean rememberState = LoginMethodCodes.REMEMBER_LOGIN.isDefaultChecked(params.response.loginMethod);
        rememberCheckBox = new VisibilityToggle(checkboxContent.findViewById(R.id.netease_mpay__remember_selected),
                checkboxContent.findViewById(R.id.netease_mpay__remember_unselected),
                rememberState).setListener(new VisibilityToggle.ToggleListener() {
            @Override
            public void onToggled(boolean expanded) {
                showRememberTip(expanded);
            }
        });

        if (firstLoad) {
            firstLoad = false;
            if (rememberState) {
                showRememberTip(true);
            }
        }
    }

    /**
     * A non-empty qrcodeRemember from the common config is used as the tip text; otherwise the
     * built-in string is used. Passing false cancels any toast that is showing.
     */
    private void showRememberTip(boolean show) {
        if (show) {
            if (null == loginConfig) {
                loginConfig = new CommonConfigStore(activity).getCommonConfig();
            }
            String rememberTip = loginConfig.qrcodeRemember;
            if (TextUtils.isEmpty(rememberTip)) {
                rememberTip = resources.getString(R.string.netease_mpay__login_qrcode_remember_tip);
            }

            // Landscape uses the larger of the status bar height and spacing_20, so the toast
            // clears the status bar. Portrait uses spacing_50. Because x is 0, ScanCodeToast
            // places it top-centred.
            int yOffset;
            if (SdkSupportUtils.isLandscapeResource(activity)) {
                yOffset = Math.max(UiUtils.getStatusBarHeight(activity, 0),
                        resources.getDimensionPixelOffset(R.dimen.netease_mpay__spacing_20));
            } else {
                yOffset = resources.getDimensionPixelOffset(R.dimen.netease_mpay__spacing_50);
            }
            ScanCodeToast.show(activity, rememberTip, 0, yOffset);
        } else {
            ScanCodeToast.cancel();
        }
    }

    @Override
    public void onLoginRequested() {
        // Another login request from this page closes it with a close result instead of starting a
        // login.
        new CloseResult().finishWithResult(activity);
    }

    @Override
    protected QrCodeDataIntent createArgs(Intent args) {
        return new QrCodeDataIntent(args);
    }

    @Override
    protected void onViewClick(View view) {
        // Builds the checkbox only when the response's login method supports remember-login.
        if (LoginMethodCodes.REMEMBER_LOGIN.isSupported(params.response.loginMethod)) {
            initRememberCheckbox(view);
        }
    }

    @Override
    protected void onAccountReady(User account) {
        // With no current account there is nothing to authorize, so the page ends with a no-user
        // error.
        if (null == currentAccount) {
            new ErrorIntent(resources.getString(R.string.netease_mpay__scancode_err_login_no_user), false).finishWithResult(activity);
        } else {
            selectAccount(currentAccount);
            verifyScanLogin(currentAccount.uid, params.response);
        }
    }

    @Override
    protected boolean supportsExpiredRelogin() {
        // Returns false only for "game_auth", where the H5 flow handles its own relogin.
        return !"game_auth".equals(params.response.authType);
    }

    /**
     * Auth types on the SMS verify filter list end with a no-user error and get no prompt. For the
     * rest, the dialog shows the error message: OK logs in again with the current account, whose
     * token is now cleared, and Cancel finishes with a reload result.
     */
    protected void findAccountById(final String message) {
        if (SdkSupportUtils.filterAuthType(SmsVerifyFragment.FILTERED_AUTH_TYPES, params.response.authType)) {
            new ErrorIntent(resources.getString(R.string.netease_mpay__scancode_err_login_no_user), false).finishWithResult(activity);
        } else {
            dialog.createDialog(message, resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loginWithAccount(currentAccount);
                        }
                    },
                    resources.getString(R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new ReloadIntent().finishWithResult(activity);
                        }
                    }, false);
        }
    }

    @Override
    protected String getPageTitle() {
        // Fills the title template with the app name first, then the game name.
        return String.format(resources.getString(R.string.netease_mpay__scancode_title_game_template), params.response.appName, params.response.gameName);
    }

    @Override
    protected ActionParams.ActionType buildLoginParams() {
        return ActionParams.ActionType.SCAN_CODE_OTHER_LOGIN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked after super.onCreate, so the page name is switched only for the H5 game-auth
        // flow.
        if ("game_auth".equals(params.response.authType)) {
            setPageName("h5_auth_login");
        }
    }
}
