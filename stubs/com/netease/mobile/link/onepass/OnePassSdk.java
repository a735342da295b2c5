// Stand-in for the carrier one-pass (one-tap number) SDK: takes this device's own number from the SIM, no carrier check.
package com.netease.mobile.link.onepass;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

/**
 * preCheck gives the device number masked; getToken gives a token the service stand-in reads
 * back as that number ("onepass:" + business id + ":" + number, Base64).
 */
public final class OnePassSdk {
    private OnePassSdk() {
    }

    public static boolean isSupported() {
        return true;
    }

    /** The device's own number, or null when the SIM does not tell it. */
    @SuppressWarnings("MissingPermission")
    static String deviceNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return TextUtils.isEmpty(number) ? null : number.replace("+", "").replace(" ", "");
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String preCheck(Context context, String businessId) {
        String number = deviceNumber(context);
        if (number == null || TextUtils.isEmpty(businessId) || number.length() < 7) {
            return null;
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    /** {token, secret}, or null without a number. */
    public static String[] getToken(Context context, String businessId) {
        String number = deviceNumber(context);
        if (number == null || TextUtils.isEmpty(businessId)) {
            return null;
        }
        String token = Base64.encodeToString(("onepass:" + businessId + ":" + number).getBytes(), Base64.NO_WRAP);
        return new String[] {token, businessId};
    }
}
