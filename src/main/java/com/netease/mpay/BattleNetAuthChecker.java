package com.netease.mpay;

import android.text.TextUtils;

import com.blizzard.mobile.auth.MobileAuth;
import com.blizzard.mobile.auth.account.BlzAccount;

/**
 * Whether a stored Battle.net auth token is still the one the Battle.net SDK holds: code 0 when
 * it is, 1 when the SDK has no such login.
 */
public class BattleNetAuthChecker {

    public static void check(String authToken, CheckAuthValidCallback callback) {
        BlzAccount account = MobileAuth.getInstance().isAuthenticated() ? MobileAuth.getInstance().getAuthenticatedAccount() : null;
        boolean valid = account != null && TextUtils.equals(authToken, account.getAuthToken());
        callback.isAuthValid(valid ? 0 : 1, valid);
    }
}
