// Stand-in for the Battle.net mobile auth SDK (private vendor AAR, not on Maven Central): receives the login's answer.
package com.blizzard.mobile.auth;

import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;

public interface AuthenticationFlowListener {
    void onAuthenticated(BlzAccount account);

    void onCancel();

    void onError(BlzMobileAuthError error);
}
