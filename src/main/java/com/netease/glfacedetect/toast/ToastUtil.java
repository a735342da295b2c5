/*
 * Shows toasts from any thread by posting to a handler bound to the main looper. That handler is
 * built from the first Context passed in. Each show either reuses one shared GLToast, updating its
 * text and duration, or, on devices matching the brand check, creates a fresh GLToast. The
 * single-toast variants cancel the shared toast before posting. showToastWithColdTime throttles
 * string toasts by a stored timestamp.
 */
package com.netease.glfacedetect.toast;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.netease.glfacedetect.video.utils.DLog;

/**
 * @desc: toast提示框弹出工具类
 */
public class ToastUtil {

    /**
     * Shared toast for the common path. It is created on first use with that call's Context and
     * kept afterwards.
     */
    private static GLToast toast;
    private static Handler handler;
    private static long time; // show toast 时间戳

    public static void showToastWithColdTime(Context context, String msg, int dTime) {
        // Shows only when more than dTime ms have passed since the last throttled show, and time
        // starts at 0, so a first call shows for any realistic dTime. Example: with dTime 2000 and
        // the last show at 10000, a call at 11500 is skipped and a call at 12001 shows.
        if (System.currentTimeMillis() - time > dTime) {
            ToastUtil.showToast(context, msg);
            // The timestamp is taken when the toast is posted, not when it appears. Plain
            // showToast calls do not update it.
            time = System.currentTimeMillis();
        }
    }

    /**
     * 短号toast
     *
     * @param context
     * @param msg
     */
    public static Toast makeToast(Context context, String msg) {
        // Returns the toast without showing it, so the caller must call show.
        return ToastCompat.makeText(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 短号toast
     *
     * @param context
     * @param resId
     */
    public static void showToast(final Context context, final int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * 长号toast
     *
     * @param context
     * @param resId
     */
    public static void showLongToast(final Context context, final int resId) {
        showToast(context, resId, Toast.LENGTH_LONG);
    }

    public static void showToast(final Context context, final int resId, final int duration) {
        try {
            // Handler.post always enqueues, so the display runs later on the main thread even when
            // the caller is already on it.
            getHandler(context).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Devices matching isMIUI get a new GLToast per call instead of the shared
                        // one.
                        if (isMIUI()) {
                            showMIUIToast(context, resId, duration);
                        } else {
                            showCommonToast(context, resId, duration);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            DLog.e("ToastUtil", "showToast: ", e);
        }
    }

    private static void showCommonToast(Context context, int resId, int duration) {
        // The shared instance gets its view text and duration replaced before show, rather than a
        // second toast being built.
        if (toast != null) {
            toast.setText(resId);
            toast.setDuration(duration);
        } else {
            toast = GLToast.makeText(context, resId, duration);
        }
        toast.show();
    }

    private static void showMIUIToast(Context context, int resId, int duration) {
        GLToast.makeText(context, resId, duration).show();
    }


    /**
     * 短号toast
     *
     * @param context
     * @param msg
     */
    public static void showToast(final Context context, final String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 长号toast
     *
     * @param context
     * @param msg
     */
    public static void showLongToast(final Context context, final String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void showToast(final Context context, final String msg, final int duration) {
        try {
            getHandler(context).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isMIUI()) {
                            showMIUIToast(context, msg, duration);
                        } else {
                            showCommonToast(context, msg, duration);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showCommonToast(Context context, String msg, int duration) {
        if (toast != null) {
            toast.setText(msg);
            toast.setDuration(duration);
        } else {
            toast = GLToast.makeText(context, msg, duration);
        }
        toast.show();
    }

    private static void showMIUIToast(Context context, String msg, int duration) {
        GLToast.makeText(context, msg, duration).show();
    }


    /**
     * Binds lazily to the main looper of the first Context seen. Contexts from later calls do not
     * change the handler.
     */
    private static Handler getHandler(Context context) {
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
        return handler;
    }


    /**
     * 短号toast(先取消当前toast再弹出)
     *
     * @param context
     * @param resId
     */
    public static void showSingleToast(Context context, int resId) {
        // Cancel runs at once on the caller's thread while the new show is only posted, so the
        // shared toast is hidden before its text is replaced.
        if (toast != null) {
            toast.cancel();
        }
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * 短号toast(先取消当前toast再弹出)
     *
     * @param context
     * @param msg
     */
    public static void showSingleToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 长号toast(先取消当前toast再弹出)
     *
     * @param context
     * @param resId
     */
    public static void showSingleLongToast(Context context, int resId) {
        if (toast != null) {
            toast.cancel();
        }
        showToast(context, resId, Toast.LENGTH_LONG);
    }

    /**
     * 长号toast(先取消当前toast再弹出)
     *
     * @param context
     * @param msg
     */
    public static void showSingleLongToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * Compares Build.BRAND and Build.MANUFACTURER case-insensitively against the same literal; a
     * match on either field selects the per-call toast path.
     */
    public static boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.BRAND) || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
