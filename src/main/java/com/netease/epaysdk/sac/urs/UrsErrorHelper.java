package com.netease.epaysdk.sac.urs;

import android.app.Activity;

import com.netease.epay.sdk.base.util.ToastUtil;

/**
 * Tells the user why a URS call (SMS code, SMS login) failed.
 */
public class UrsErrorHelper {

    public static void handle(Activity activity, String code, Object message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ToastUtil.show(activity, message == null ? "操作失败(" + code + ")" : String.valueOf(message));
    }
}
