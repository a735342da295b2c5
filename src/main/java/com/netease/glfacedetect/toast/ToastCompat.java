package com.netease.glfacedetect.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * Toast 兼容工具类
 */
@SuppressWarnings("deprecation")
class ToastCompat {

    /**
     * 兼容低版本
     *
     * @param context  Context
     * @param text     CharSequence
     * @param duration int
     * @return Toast
     */
    @SuppressLint("ShowToast")
    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        ToastNmr1Fix.fix(toast);
        return toast;
    }

    /**
     * 兼容低版本
     *
     * @param context  Context
     * @param resId    resId
     * @param duration int
     * @return Toast
     */
    @SuppressLint("ShowToast")
    public static Toast makeText(Context context, int resId, int duration) {
        Toast toast = Toast.makeText(context, resId, duration);
        ToastNmr1Fix.fix(toast);
        return toast;
    }
}
