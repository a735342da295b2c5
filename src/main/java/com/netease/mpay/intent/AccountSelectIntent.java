/*
 * Carries an account-selection request: an account to prefer, a reason and a uid, added to the
 * auth-callback data the parent keeps. One constructor reads the three from Intent extras, the
 * other copies an existing AuthCallbackIntent and takes them from the caller, and writeToBundle
 * lets the parent write first and then adds these under the same keys.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class AccountSelectIntent extends AuthCallbackIntent {
    
    public String preferAccount;
    
    public String uid;

    public String reason;

    public AccountSelectIntent(Intent intent) {
        super(intent);
        preferAccount = getString(intent, IntentExtraKey.PREFER_ACCOUNT);
        reason = getString(intent, IntentExtraKey.REASON);
        uid = getString(intent, IntentExtraKey.UID);
    }

    public AccountSelectIntent(AuthCallbackIntent intent, String preferAccount, String reason, String uid) {
        super(intent);
        this.preferAccount = preferAccount;
        this.reason = reason;
        this.uid = uid;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        put(bundle, IntentExtraKey.PREFER_ACCOUNT, preferAccount);
        put(bundle, IntentExtraKey.REASON, reason);
        put(bundle, IntentExtraKey.UID, uid);
    }

}
