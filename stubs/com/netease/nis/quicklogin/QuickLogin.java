// Stand-in for the vendor one-tap (carrier) login SDK (not on Maven Central): the carrier answers only over a mobile data
// connection of a SIM that is ready; this stand-in has no carrier gateway to ask, so it answers the reason the
// number or token cannot be had: no SIM or no mobile data, else the gateway not reachable.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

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
        return "carrier gateway not reachable";
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        listener.onGetMobileNumberError(null, unavailableReason());
    }

    public void onePass(QuickLoginTokenListener listener) {
        listener.onGetTokenError(null, unavailableReason());
    }
}
