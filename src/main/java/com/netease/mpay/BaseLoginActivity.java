package com.netease.mpay;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.LoginConfig;

import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.WebLinkIntent;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.AgeTipsWidget;
import com.netease.mpay.widget.LoadingDialog;

/**
 * Base of the login screens. A result that a started screen hands back comes to onResult, which
 * by default passes it on to whoever started this screen; back and exit cancel the screen.
 */
public abstract class BaseLoginActivity<T extends BaseIntentParams> extends BaseController2<T> {
    private int status;
    private LoadingDialog loading;

    public BaseLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler result) {
        super.onActivityResult(requestCode, resultCode, data, result);
        // Only a result an mpay screen gave (its handler carries that code) is passed on; another
        // app's answer (a vendor's login page) is its SDK's to read.
        if (result != null && result.getResultCode() == resultCode) {
            onResult(result);
        }
    }

    /**
     * A screen this one started has finished with the given result.
     */
    protected void onResult(ActivityResultHandler result) {
        finishWith(result);
    }

    protected void finishWith(ActivityResultHandler result) {
        if (params instanceof AuthCallbackIntent) {
            ((AuthCallbackIntent) params).dispatchResult(activity, result);
        } else {
            result.finishWithResult(activity);
        }
    }

    @Override
    public boolean onBackPressedHandled() {
        finishWith(new CancelResult());
        return true;
    }

    public void onExit() {
        onBackPressedHandled();
    }

    @Override
    public void onResume() {
        super.onResume();
        onVisibilityChanged(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        onVisibilityChanged(false);
    }

    /**
     * The screen came to the foreground (true) or left it (false).
     */
    public void onVisibilityChanged(boolean foreground) {
    }

    /**
     * The login step the screen is in: 0 waiting for the user, 4 logging in by itself.
     */
    protected void setStatus(int status) {
        this.status = status;
    }

    /**
     * A login answered: what it still asks for (SMS check, setting a password, ...) opens first,
     * else it succeeds; the outcome comes back to onResult, whose finish tells the game (so the
     * login and the pages it opens get the auth part without the game's callback).
     */
    protected void handleLoginResult(String accountId, LoginStateResponse response) {
        LoginManager.getInstance().handleLoginResponse(activity, ((AuthCallbackIntent) params).withoutCallback(), accountId, response, null,
                Integer.valueOf(4), new LoginManager.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler result) {
                        BaseLoginActivity.this.onActivityResult(requestCode, resultCode, data, result);
                    }
                });
    }

    /**
     * A login failed: the errors the login manager handles (SMS check, set password) open their
     * page for the account of that name; any other error is shown.
     */
    protected void handleLoginError(ResultCallback2.ErrorCode code, final String message, String accountName) {
        AuthCallbackIntent auth = (AuthCallbackIntent) params;
        Account account = accountName == null ? null : new AccountStore(activity, auth.getGameId()).accounts().find(accountName);
        LoginManager.getInstance().handleLoginError(activity, auth.withoutCallback(), code, account, null, Integer.valueOf(4), new LoginManager.ActionCallback() {
            @Override
            public void onDone() {
                toast(message);
            }
        });
    }

    /**
     * Opens the web page of a rule (service or privacy rule) over this screen.
     */
    void openRule(LoginRequestTask.LoginType type) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity,
                new WebLinkIntent(params.getSource(), type), null, null);
    }

    /**
     * Opens a web page (a rule the server named by its address) over this screen.
     */
    void openUrl(String url) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity,
                new WebLinkIntent(params.getSource(), LoginRequestTask.LoginType.LINK_URL).setUrl(url), null, null);
    }

    /**
     * The user asked for another way of this login (mode 2: the other of code and password): the
     * screen before, which offers the ways in, takes over again.
     */
    protected void switchLoginMode(int mode) {
        goBack();
    }

    /**
     * Leaves the whole login.
     */
    protected void closeActivity() {
        finishWith(new CloseResult());
    }

    /**
     * Back to the screen before this one.
     */
    protected void goBack() {
        finishWith(new CancelResult());
    }

    /**
     * The age-tips icon of the login pages from the game's login config: shown when the config
     * holds the rule text, which a click on the icon shows.
     */
    protected AgeTipsWidget.Style createLoginStyle(final LoginConfig config) {
        if (config == null || TextUtils.isEmpty(config.serviceRuleText)) {
            return AgeTipsWidget.DEFAULT_STYLE;
        }
        return new AgeTipsWidget.Style(true, config.serviceRuleText, new AgeTipsWidget.Listener() {
            @Override
            public void onClick() {
                toast(config.serviceRuleText);
            }
        });
    }

    public void showLoading() {
        if (loading == null) {
            loading = LoadingDialog.create(activity, false);
        }
        loading.show();
    }

    public void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
        }
    }
}
