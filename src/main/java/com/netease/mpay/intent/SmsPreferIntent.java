/*
 * Parameters for screens that choose between SMS and other mobile login: preferred account, uid,
 * where the mobile login started, and a MobileLoginResponse with registered, force-SMS and
 * prefer-SMS flags. Values are read from an Intent or taken from an existing AuthCallbackIntent,
 * then written back after the inherited extras. The file also defines MobileLoginFrom, the origin
 * enum that the other login intents share.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.MobileLoginResponse;

public class SmsPreferIntent extends AuthCallbackIntent {


    public String preferAccount;
    public String uid;
    public MobileLoginResponse smsInfo;
    public MobileLoginFrom mobileLoginFrom;

    public SmsPreferIntent(Intent intent) {
        super(intent);

        preferAccount = getString(intent, IntentExtraKey.PREFER_ACCOUNT);
        uid = getString(intent, IntentExtraKey.UID);
        mobileLoginFrom = MobileLoginFrom.fromInt(getInt(intent, IntentExtraKey.MOBILE_LOGIN_FROM));
        // Only these three flags travel in the Intent, so the rebuilt response holds just those
        // values.
        smsInfo = new MobileLoginResponse(getBoolean(intent, IntentExtraKey.REGISTED),
                getBoolean(intent, IntentExtraKey.FORCE_SMS),
                getBoolean(intent, IntentExtraKey.PREFER_SMS));
    }

    public SmsPreferIntent(
            AuthCallbackIntent base,
            String preferAccount,
            String uid,
            MobileLoginFrom mobileLoginFrom,
            MobileLoginResponse smsInfo) {
        super(base);

        this.preferAccount = preferAccount;
        this.uid = uid;
        this.mobileLoginFrom = mobileLoginFrom;
        // A null response becomes one with all three flags false, so smsInfo is never null here.
        this.smsInfo = smsInfo == null ? new MobileLoginResponse(false, false, false):smsInfo;
    }

    /**
     * Copies field references, so the new object shares the same smsInfo instance; TicketIntent
     * builds on this.
     */
    public SmsPreferIntent(SmsPreferIntent instance) {
        super(instance);

        this.preferAccount = instance.preferAccount;
        this.uid = instance.uid;
        this.mobileLoginFrom = instance.mobileLoginFrom;
        this.smsInfo = instance.smsInfo;
    }

    @Override
    protected void writeToBundle(Bundle ret) {
        super.writeToBundle(ret);
        put(ret, IntentExtraKey.PREFER_ACCOUNT, preferAccount);
        put(ret, IntentExtraKey.UID, uid);
        if( mobileLoginFrom != null ) {
            put(ret, IntentExtraKey.MOBILE_LOGIN_FROM, mobileLoginFrom.toInt());
        }
        if( smsInfo != null ) {
            put(ret, IntentExtraKey.REGISTED, smsInfo.registered);
            put(ret, IntentExtraKey.FORCE_SMS, smsInfo.forceSms);
            put(ret, IntentExtraKey.PREFER_SMS, smsInfo.preferSms);
        }
    }

    public enum MobileLoginFrom {
        LOGIN, PREPAY, USER_CENTER;

        /**
         * Decodes an ordinal. A negative or too-large index throws and yields LOGIN: 1 gives
         * PREPAY, 7 gives LOGIN.
         */
        public static MobileLoginFrom fromInt(int v) {
            try {
                return MobileLoginFrom.values()[v];
            } catch (Exception e) {
                return LOGIN;
            }
        }

        /**
         * The encoding is the ordinal, so reordering the constants changes the meaning of values
         * already written.
         */
        public int toInt() {
            return ordinal();
        }
    }
}
