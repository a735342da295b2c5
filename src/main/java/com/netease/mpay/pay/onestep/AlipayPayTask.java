package com.netease.mpay.pay.onestep;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.mpay.MpayRouter;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens Alipay to sign the password-free pay agreement the page sent; Alipay answers through the
 * given callback and comes back to the game by its own scheme.
 */
public class AlipayPayTask {
    private final Activity activity;

    public AlipayPayTask(Activity activity) {
        this.activity = activity;
    }

    public void startAuth(String signParams, OpenAuthTask.Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("sign_params", signParams);
        String scheme = String.format("neteasempay://alponestep/%s", MpayRouter.getJfGameId(activity));
        new OpenAuthTask(activity).execute(scheme, OpenAuthTask.BizType.Deduct, params, callback, true);
    }

    /**
     * The callback's extras as "key=value" lines, for the log.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (String key : bundle.keySet()) {
            builder.append(key).append('=').append(bundle.get(key)).append('\n');
        }
        return builder.toString();
    }
}
