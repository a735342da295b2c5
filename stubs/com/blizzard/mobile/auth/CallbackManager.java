// Stand-in for the Battle.net mobile auth SDK (private vendor AAR, not on Maven Central): hands the login page's activity result to the registered listener.
package com.blizzard.mobile.auth;

import android.content.Intent;

public class CallbackManager {
    AuthenticationFlowListener listener;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return MobileAuth.getInstance().onLoginResult(this, requestCode, resultCode, data);
    }
}
