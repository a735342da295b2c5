// Stand-in for the Battle.net mobile auth SDK (private vendor AAR, not on Maven Central): the login opens the region's login page (its
// loginUrl) for a result; the result extras account_id, auth_token, account_name, battle_tag make the account,
// which stays the authenticated one until another login. Battle.net's service: the auth tokens it issued to its accounts
// (issueToken, what the login page hands back), which a game's server checks.
package com.blizzard.mobile.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MobileAuth {
    public static final int REQUEST_LOGIN = 0xB1E;
    private static final MobileAuth instance = new MobileAuth();
    /** The auth tokens Battle.net issued, with the account each was issued to. */
    private static final Map<String, String> tokens = new HashMap<>();

    private MobileAuthConfig config;
    private CallbackManager callbackManager;
    private BlzAccount account;

    /** A test's own call, as Battle.net's service: a new auth token of its account, which the login page hands back. */
    public static String issueToken(String accountId) {
        String token = "bnet-" + UUID.randomUUID();
        synchronized (tokens) {
            tokens.put(token, accountId);
        }
        return token;
    }

    /** Battle.net's service, asked by the game's server: the account the auth token was issued to, or null. */
    public static String accountOf(String token) {
        synchronized (tokens) {
            return tokens.get(token);
        }
    }

    public static MobileAuth getInstance() {
        return instance;
    }

    public void init(Context context, MobileAuthConfig config) {
        this.config = config;
    }

    public void registerAuthFlowListener(CallbackManager manager, AuthenticationFlowListener listener) {
        manager.listener = listener;
        callbackManager = manager;
    }

    public void startAuthenticationFlow(Activity activity) {
        AuthenticationFlowListener listener = callbackManager == null ? null : callbackManager.listener;
        if (config == null || config.environment == null || TextUtils.isEmpty(config.environment.loginUrl)) {
            if (listener != null) {
                listener.onError(new BlzMobileAuthError(1, "not initialized"));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.environment.loginUrl));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (listener != null) {
                listener.onError(new BlzMobileAuthError(2, "no login page"));
            }
            return;
        }
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    boolean onLoginResult(CallbackManager manager, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOGIN || manager.listener == null) {
            return false;
        }
        String accountId = data == null ? null : data.getStringExtra("account_id");
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(accountId)) {
            manager.listener.onCancel();
            return true;
        }
        String region = config != null && config.environment != null && config.environment.environmentType != null
                ? config.environment.environmentType.getValue() : null;
        account = new BlzAccount(accountId, data.getStringExtra("auth_token"), region,
                data.getStringExtra("account_name"), data.getStringExtra("battle_tag"));
        manager.listener.onAuthenticated(account);
        return true;
    }

    public boolean isAuthenticated() {
        return account != null;
    }

    public BlzAccount getAuthenticatedAccount() {
        return account;
    }

    public void setAuthenticatedAccount(String accountId, OnAuthenticatedAccountSetListener listener) {
        if (account != null && TextUtils.equals(account.getAccountId(), accountId)) {
            listener.onAuthenticatedAccountSet(account);
        } else {
            listener.onAuthenticatedAccountRemoved();
        }
    }
}
