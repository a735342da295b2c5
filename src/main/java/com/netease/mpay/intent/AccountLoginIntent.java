/*
 * Carries the parameters of an account-login screen through an Android Intent: preferred account,
 * uid, where the mobile login started, and a LoginConfig holding registration flags. An instance
 * is built either from an incoming Intent's extras or from an existing AuthCallbackIntent plus
 * explicit values. writeToBundle writes the same extras back after the inherited ones, so the two
 * paths round-trip.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.LoginConfig;

public class AccountLoginIntent extends AuthCallbackIntent {

    public String preferAccount;
    public String uid;
    public LoginConfig registerInfo;
    public SmsPreferIntent.MobileLoginFrom mobileLoginFrom;

    public AccountLoginIntent(Intent intent) {
        super(intent);

        preferAccount = getString(intent, IntentExtraKey.PREFER_ACCOUNT);
        uid = getString(intent, IntentExtraKey.UID);
        // The origin travels as its ordinal, and fromInt falls back to LOGIN for an index outside
        // the enum.
        mobileLoginFrom = SmsPreferIntent.MobileLoginFrom.fromInt(getInt(intent, IntentExtraKey.MOBILE_LOGIN_FROM));
        registerInfo = new LoginConfig();
        // Each LoginConfig field is read from the key that writeToBundle writes it under, for
        // example token with REG_AGREEMENT and sdkVersion with PRIOR_MODE, so changing one side
        // means changing the other.
        registerInfo.accountEnabled = getBoolean(intent, IntentExtraKey.REGISTED);
        registerInfo.token = getString(intent, IntentExtraKey.REG_AGREEMENT);
        registerInfo.userName = getString(intent, IntentExtraKey.PRIVACY_AGREEMENT);
        registerInfo.sdkVersion = getInt(intent, IntentExtraKey.PRIOR_MODE);
        registerInfo.skipVerify = getBoolean(intent, IntentExtraKey.IS_SMS_ENABLE);
        registerInfo.forceUpdate = getBoolean(intent, IntentExtraKey.IS_VVC_ENABLE);
    }

    public AccountLoginIntent(
            AuthCallbackIntent base,
            String preferAccount,
            String uid,
            SmsPreferIntent.MobileLoginFrom mobileLoginFrom,
            LoginConfig registerInfo) {
        super(base);

        this.preferAccount = preferAccount;
        this.uid = uid;
        this.mobileLoginFrom = mobileLoginFrom;
        // A null config is replaced with an empty one, so registerInfo is never null after this
        // constructor.
        this.registerInfo = registerInfo == null ? new LoginConfig():registerInfo;
    }

    @Override
    protected void writeToBundle(Bundle ret) {
        super.writeToBundle(ret);
        put(ret, IntentExtraKey.PREFER_ACCOUNT, preferAccount);
        put(ret, IntentExtraKey.UID, uid);
        if( mobileLoginFrom != null ) {
            put(ret, IntentExtraKey.MOBILE_LOGIN_FROM, mobileLoginFrom.toInt());
        }
        if( registerInfo != null ) {
            put(ret, IntentExtraKey.REGISTED, registerInfo.accountEnabled);
            put(ret, IntentExtraKey.PRIOR_MODE, registerInfo.sdkVersion);
            put(ret, IntentExtraKey.IS_VVC_ENABLE, registerInfo.forceUpdate);
            put(ret, IntentExtraKey.IS_SMS_ENABLE, registerInfo.skipVerify);
            put(ret, IntentExtraKey.REG_AGREEMENT, registerInfo.token);
            put(ret, IntentExtraKey.PRIVACY_AGREEMENT, registerInfo.userName);
        }
    }
}
