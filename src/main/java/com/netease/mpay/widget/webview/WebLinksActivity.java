package com.netease.mpay.widget.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.intent.SetRelatedMobileParams;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.SafeClickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the screens that show a page of the mpay web (registration, OAuth and Weibo login,
 * real name, related mobile, card pay, links): the subclass picks the page through a
 * LoginRequestTask; the page's login, close and errors come back here.
 */
public abstract class WebLinksActivity extends BaseWebView2<BaseIntentParams> {

    /**
     * The window a web-links screen opens: the game and account it acts for.
     */
    public static class WebLinksConfig {
        public final BaseIntentParams.AccountParams source;

        public WebLinksConfig(BaseIntentParams.AccountParams source) {
            this.source = source;
        }

        public WebLinksConfig build() {
            return this;
        }
    }

    protected WebLinksConfig windowConfig;
    private String lastError;

    public WebLinksActivity(FragmentActivity activity) {
        super(activity, R.layout.netease_mpay__login_web_links, R.id.netease_mpay__login_web_links_view);
    }

    protected abstract WebLinksConfig getWindowConfig();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowConfig = getWindowConfig();
        View back = activity.findViewById(R.id.netease_mpay__login_web_links_back);
        if (back != null) {
            back.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    onBackPressedHandled();
                }
            });
        }
    }

    protected void showTitle(String title) {
        setActionTitle(title);
    }

    /**
     * Looks up the task's page and loads it; a failure goes to handleErrorCode.
     */
    protected void startTask(LoginRequestTask task) {
        task.start(new ResultCallback2<String>() {
            @Override
            public void onError(ErrorCode code, String message) {
                lastError = message;
                handleErrorCode(code);
            }

            @Override
            public void onSuccess(String url) {
                loadUrl(url);
            }
        });
    }

    protected void loadUrl(String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            handleErrorCode(ResultCallback2.ErrorCode.ERR_DEFAULT);
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Tells the user the page could not be had, then closes the window.
     */
    protected void handleErrorCode(ResultCallback2.ErrorCode code) {
        String message = TextUtils.isEmpty(lastError)
                ? PluginHelper.getString(activity, R.string.netease_mpay__network_err_server) : lastError;
        getToaster().showAlert(message, PluginHelper.getString(activity, R.string.netease_mpay__ok),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        closeWindow();
                    }
                });
    }

    /**
     * The page logged a user in: the user it hands over is the login result of this screen.
     */
    @Override
    public void onUserLogin(String userData) {
        LoginStateResponse user;
        try {
            user = parseUser(new JSONObject(userData));
        } catch (JSONException e) {
            Logger2.logException(e);
            handleErrorCode(ResultCallback2.ErrorCode.ERR_DEFAULT);
            return;
        }
        // The user is kept as the current account of this login, as a native login keeps it, so
        // the caller finds it when the result comes back.
        AccountStore store = new AccountStore(activity, params.getGameId());
        store.accounts().save(new Account(user, true, true), params.getChannel(), true);
        String deviceId = TextUtils.isEmpty(user.deviceId) ? store.getLoginStore().getDeviceInfo().deviceId : user.deviceId;
        finishWith(new LoginSuccessResult(deviceId, user));
        onLoginSuccess();
    }

    protected void onLoginSuccess() {
    }

    /**
     * The page sends the user to change the account's mobile: the set-related-mobile page, for the
     * account this screen acts for.
     */
    @Override
    public void jumpToMobileChangePage() {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SetRelatedMobileActivity,
                new SetRelatedMobileParams(params.getSource(), null));
    }

    protected void finishWith(ActivityResultHandler result) {
        if (params instanceof AuthCallbackIntent) {
            ((AuthCallbackIntent) params).dispatchResult(activity, result);
        } else {
            result.finishWithResult(activity);
        }
    }

    @Override
    public void closeWindow() {
        activity.finish();
    }

    @Override
    public boolean onBackPressedHandled() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeWindow();
        }
        return true;
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        onWindowFocusChanged(hasFocus);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * The user the page hands over, in the fields of the server's login answer ("user" may wrap it).
     */
    private static LoginStateResponse parseUser(JSONObject json) {
        JSONObject user = json.optJSONObject("user") != null ? json.optJSONObject("user") : json;
        LoginStateResponse r = new LoginStateResponse();
        r.deviceId = json.optString("device_id", null);
        r.uid = user.optString("id", null);
        r.token = user.optString("token", null);
        r.loginType = user.optInt("login_type", 0);
        r.serverLoginType = user.optInt("server_login_type", r.loginType);
        r.accountName = user.optString("account", null);
        r.userName = user.optString("user_name", null);
        r.clientUsername = user.optString("client_username", null);
        r.nickname = user.optString("nickname", null);
        r.avatarUrl = user.optString("avatar_url", null);
        r.realnameSet = user.optBoolean("realname_set");
        r.loginChannel = user.optString("login_channel", null);
        return r;
    }
}
