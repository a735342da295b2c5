// Stand-in for China Mobile's SSO SDK that the one-tap SDK bundles (not on Maven Central): the SIM's carrier
// (operatortype 1 mobile, 2 unicom, 3 telecom, 0 other) and network (networktype 1 mobile data, 2 wifi, 0 none).
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    private final Context context;

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AuthnHelper getInstance(Context context) {
        return new AuthnHelper(context);
    }

    public JSONObject getNetworkType(Context context) {
        JSONObject result = new JSONObject();
        TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        int operatorType = 0;
        if (operator != null) {
            switch (operator) {
                case "46000": case "46002": case "46004": case "46007": case "46008":
                    operatorType = 1; break;
                case "46001": case "46006": case "46009":
                    operatorType = 2; break;
                case "46003": case "46005": case "46011":
                    operatorType = 3; break;
                default:
                    break;
            }
        }
        int networkType = 0;
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            networkType = info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 0;
        }
        try {
            result.put("operatortype", operatorType);
            result.put("networktype", networkType);
        } catch (JSONException e) {
            // keys are constant
        }
        return result;
    }
}
