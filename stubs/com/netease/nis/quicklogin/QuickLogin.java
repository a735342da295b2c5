// Stand-in for the vendor one-tap (carrier) login SDK (not on Maven Central): the carrier of a ready SIM on mobile data gives its number masked and a token
// the mpay server stand-in reads back as that number; no SIM, no mobile data or no number: the reason why not.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

/**
 * The access token is "quicklogin:" + business id + ":" + yd token + ":" + number, Base64.
 */
public class QuickLogin {
    private final Context context;
    private final String businessId;

    private QuickLogin(Context context, String businessId) {
        this.context = context;
        this.businessId = businessId;
    }

    public static QuickLogin getInstance(Context context, String businessId) {
        return new QuickLogin(context, businessId);
    }

    public void setPrefetchNumberTimeout(int timeoutSeconds) {
    }

    private String unavailableReason() {
        if (businessId == null || businessId.isEmpty()) {
            return "no business id";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return "no SIM";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "no mobile data";
        }
        return simNumber() == null ? "carrier gateway gave no number" : null;
    }

    /** The SIM's own number, as the carrier knows it; null when the SIM does not tell it. */
    @SuppressWarnings("MissingPermission")
    private String simNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            number = TextUtils.isEmpty(number) ? null : number.replace("+86", "").replace(" ", "");
            return number == null || number.length() < 7 ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        String reason = unavailableReason();
        String ydToken = UUID.randomUUID().toString();
        if (reason != null) {
            listener.onGetMobileNumberError(ydToken, reason);
            return;
        }
        String number = simNumber();
        listener.onGetMobileNumberSuccess(ydToken, number.substring(0, 3) + "****" + number.substring(number.length() - 4));
    }

    public void onePass(QuickLoginTokenListener listener) {
        String reason = unavailableReason();
        String ydToken = UUID.randomUUID().toString();
        if (reason != null) {
            listener.onGetTokenError(ydToken, reason);
            return;
        }
        listener.onGetTokenSuccess(ydToken, Base64.encodeToString(("quicklogin:" + businessId + ":" + ydToken + ":" + simNumber()).getBytes(), Base64.NO_WRAP));
    }
}
