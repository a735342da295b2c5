/*
 * Shows a toast through the calling activity's ToastManager, skipping null contexts and null or
 * empty messages; the context must be an Activity, because it is cast to one.
 */
package com.netease.mobile.link.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

/**
 * Toast显示
 */

public final class ToastUtil2 {

    /**
     * 消息显示
     *
     * @param pActivity 上下文
     * @param pMsg      需要显示的信息
     */
    public static void showToast(Context pActivity, String pMsg) {
        if (pActivity == null || TextUtils.isEmpty(pMsg)) {
            return;
        }

        // A Context that is not an Activity makes this cast throw ClassCastException.
        final ToastManager wManager = ToastManager.getInstance((Activity) pActivity);
        wManager.showMessage(pMsg);
    }

}
