/*
 * Drives a bind/login screen. onCreate loads the app's login channels, builds a GuestBindPresenter
 * from the visible entries and channel 7's provider list, and shows it with an AccountViewListener
 * that handles user actions. Results from child screens arrive through onResult. In login mode,
 * back presses and exit also lead to finishLogin. finishLogin uses the given success result, or
 * rebuilds one from the stored device and account; it reports through the BindIntent's callback or
 * through dispatchResult, and dispatches a ReloadIntent when nothing qualifies. params is cast to
 * BindIntent throughout, matching what createArgs returns.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.BindIntent;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.server.response.LoginChannels;
import com.netease.mpay.server.response.LoginItemConfig;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.StringPair;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.view.login.GuestBindPresenter;
import com.netease.mpay.view.widget.WelcomeBackPresenter;

import java.util.ArrayList;

public class AccountLoginActivity extends BaseLoginActivity {
    /**
     * Created in onCreate; finishLogin reads it, so finishLogin relies on onCreate having run.
     */
    private AccountStore accountData;
    GuestBindPresenter accountView;

    /**
     * Set in onCreate; AccountViewListener.tagOf reads it to resolve tab titles.
     */
    LoginChannels loginInfo;

    public AccountLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * A null argument means the result is rebuilt from storage. That needs a stored device with a
     * non-empty id, plus an account for the current channel that is logged in and has a non-empty
     * token; if any piece is missing the result stays null.
     */
    private void finishLogin(LoginSuccessResult loginSuccessIntent) {
        if (loginSuccessIntent == null) {
            Device device = accountData.getLoginStore().getDeviceInfo();
            Account account = accountData.accounts().findByName(((BindIntent) params).getChannel());
            if (device != null && !TextUtils.isEmpty(device.deviceId)
                    && account != null
                    && account.isLogged
                    && !TextUtils.isEmpty(account.token)) {
                loginSuccessIntent = new LoginSuccessResult(device.deviceId, account);
            }
        }

        // With no usable result the caller is asked to reload instead of receiving a success.
        if (loginSuccessIntent == null) {
            ((BindIntent) params).dispatchResult(activity, new ReloadIntent());
            return;
        }

        // The activity is finished with the result before either the callback path or the dispatch
        // path runs.
        loginSuccessIntent.finishWithResult(activity);

        // When a callback is set, a welcome-back banner is shown and the callback gets a User,
        // with isLogin choosing onLoginSuccess or onGuestBindSuccess. Without a callback the
        // result is dispatched instead.
        if (((BindIntent) params).callback != null) {
            new WelcomeBackPresenter(activity, ((BindIntent) params).getAppId(), loginSuccessIntent.clientUsername, loginSuccessIntent.loginType, ((BindIntent) params).getChannel()).showWelcomeBack(loginSuccessIntent.nickname, loginSuccessIntent.avatarUrl);

            if (((BindIntent) params).isLogin) {
                ((BindIntent) params).callback.onLoginSuccess(new User(loginSuccessIntent));
            } else {
                ((BindIntent) params).callback.onGuestBindSuccess(new User(loginSuccessIntent));
            }
        } else {
            ((BindIntent) params).dispatchResult(activity, loginSuccessIntent);
        }
    }

    /**
     * Factory for the params object that createArgs delegates to; a subclass can override it to
     * supply its own BindIntent.
     */
    protected BindIntent buildIntentParams(Intent i) {
        return new BindIntent(i);
    }

    @Override
    protected BaseIntentParams createArgs(Intent i) {
        return buildIntentParams(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountData = new AccountStore(activity, ((BindIntent) params).getAppId());

        loginInfo = LoginChannels.load(activity, ((BindIntent) params).getAppId());
        // Channel 7's config decides whether its provider list goes to the bind view.
        // It is passed only when binding is required and providers exist; otherwise null.
        LoginItemConfig config = loginInfo.getChannelDetail(7);
        ArrayList<StringPair> programGroupTags = config.getProviderList();
        GuestBindPresenter.BindParams bindParams = new GuestBindPresenter.BindParams(loginInfo.getVisibleEntries(activity), programGroupTags);
        accountView = new GuestBindPresenter(activity, bindParams, new AccountViewListener(this));
        accountView.show();
    }

    @Override
    protected void onResult(ActivityResultHandler result) {
        // A success result always goes to finishLogin. In login mode a ReloadIntent also ends the
        // screen, through finishLogin(null) and stored state. Every other result goes to the base
        // class.
        if (result instanceof LoginSuccessResult) {
            finishLogin(((LoginSuccessResult) result));
            return;
        } else if (((BindIntent) params).isLogin && (result instanceof ReloadIntent)) {
            finishLogin(null);
            return;
        } else {
            super.onResult(result);
        }
    }

    @Override
    public boolean onBackPressedHandled() {
        // In login mode, back tries to finish with stored login data or else dispatches a reload,
        // and the press is reported as handled.
        if (((BindIntent) params).isLogin) {
            finishLogin(null);
            return true;
        } else {
            return super.onBackPressedHandled();
        }
    }

    @Override
    public void onExit() {
        // Exit follows the same rule as back: login mode finishes through stored state instead of
        // the base exit.
        if (((BindIntent) params).isLogin) {
            finishLogin(null);
        } else {
            super.onExit();
        }
    }
}
