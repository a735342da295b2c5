/*
 * Parameters for logging in with an existing token: uid, client username, token, whether a
 * password must be set, and where the mobile login started. Values come either from an Intent or
 * from an existing AuthCallbackIntent plus explicit arguments. writeToBundle writes them back
 * after the inherited callback extras.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class TokenLoginIntent extends AuthCallbackIntent {

    public String uid;
    public String clientUsername;
    public String token;
    public boolean forceSetPass;
    public SmsPreferIntent.MobileLoginFrom mobileLoginFrom;

    public TokenLoginIntent(Intent intent) {
        super(intent);

        uid = getString(intent, IntentExtraKey.UID);
        clientUsername = getString(intent, IntentExtraKey.CLIENT_USERNAME);
        token = getString(intent, IntentExtraKey.TOKEN);
        forceSetPass = getBoolean(intent, IntentExtraKey.FORCE_SET_PASS);
        // The origin is an ordinal, and values out of range decode to LOGIN.
        mobileLoginFrom = SmsPreferIntent.MobileLoginFrom.fromInt(getInt(intent, IntentExtraKey.MOBILE_LOGIN_FROM));
    }

    public TokenLoginIntent(
            AuthCallbackIntent base,
            String uid,
            String clientUsername,
            String token,
            boolean forceSetPass,
            SmsPreferIntent.MobileLoginFrom mobileLoginFrom) {
        super(base);

        this.uid = uid;
        this.clientUsername = clientUsername;
        this.token = token;
        this.forceSetPass = forceSetPass;
        this.mobileLoginFrom = mobileLoginFrom;
    }

    @Override
    protected void writeToBundle(Bundle ret) {
        super.writeToBundle(ret);
        put(ret, IntentExtraKey.UID, uid);
        put(ret, IntentExtraKey.CLIENT_USERNAME, clientUsername);
        put(ret, IntentExtraKey.TOKEN, token);
        put(ret, IntentExtraKey.FORCE_SET_PASS, forceSetPass);
        // A null origin writes nothing. On reading, fromInt always returns a constant, so the
        // field comes back non-null.
        if( mobileLoginFrom != null ) {
            put(ret, IntentExtraKey.MOBILE_LOGIN_FROM, mobileLoginFrom.toInt());
        }
    }
}
