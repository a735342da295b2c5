// Stand-in for the Battle.net mobile auth SDK (private vendor AAR, not on Maven Central): told whether a stored account is still the logged-in one.
package com.blizzard.mobile.auth;

import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;

public interface OnAuthenticatedAccountSetListener {
    void onAuthenticatedAccountSet(BlzAccount account);

    void onAuthenticatedAccountRemoved();

    void onError(BlzMobileAuthError error);
}
