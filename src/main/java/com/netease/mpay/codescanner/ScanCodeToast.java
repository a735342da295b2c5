/*
 * Keeps at most one scan-code toast alive through a shared static field. Each show cancels the
 * previous toast and inflates the layout from the proxy activity when it is given an activity. It
 * then schedules an automatic cancel 10 seconds later. cancel is synchronized and resets the field
 * to null.
 */
package com.netease.mpay.codescanner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.toast.CustomToast;
import com.netease.mpay.widget.toast.ToastItem;

public class ScanCodeToast {

    /**
     * The toast currently showing, or null. It is volatile because the delayed main-thread
     * runnable reads it.
     */
    private static volatile Toast toast;

    /**
     * Gravity depends on the offsets. Both offsets zero centres the toast. Only x zero gives
     * top-centre; for example the login page's (0, spacing_50) lands spacing_50 below the top.
     * Only y zero gives left-centre, and both nonzero uses gravity 0 with the raw offsets. The
     * toast is shown before it is returned.
     */
    private static Toast createToast(Context context, ToastItem item) {
        Toast toast = new CustomToast(context, false);
        int xOffset = item.getXOffset();
        int yOffset = item.getYOffset();

        int gravity;
        if (yOffset == 0 && xOffset == 0) {
            gravity = Gravity.CENTER;
        } else if (xOffset == 0) {
            gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else if (yOffset == 0) {
            gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        } else {
            gravity = 0;
        }
        toast.setGravity(gravity, item.getXOffset(), item.getYOffset());
        toast.setView(item.getView());
        toast.show();

        return toast;
    }

    public synchronized static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void show(Context context, String msg, int x, int y) {
        // A null or empty message shows nothing and leaves any current toast in place.
        if(!TextUtils.isEmpty(msg)) {

            // 如果之前的toast未取消，先取消
            if(toast != null) {
                cancel();
            }

            // the toast view is inflated from the proxy activity, the toast itself uses the given context
            Context viewContext = context;
            if(context instanceof Activity) {
                viewContext = PluginHelper.getProxyActivity((Activity)context);
            }

            toast = createToast(context, createToastView(viewContext, msg, x, y));
            // The delayed task compares this hash with the current toast's, so a newer toast that
            // replaced this one is not cancelled early.
            final int hashCode = toast.hashCode();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        if(hashCode == toast.hashCode()) {
                            cancel();
                        }
                    }
                }
            }, 10000);
        }
    }

    private static ToastItem createToastView(Context context, String msg, int x, int y) {
        Context finalContext = context;
        return new ToastItem() {

            @Override
            public int getXOffset() {
                return x;
            }

            @Override
            public int getYOffset() {
                return y;
            }

            @Override
            public View getView() {
                // The layout is inflated each time getView is called, with the context passed to
                // createToastView, which is the proxy activity when one was found.
                View view = LayoutInflater.from(finalContext).inflate(R.layout.netease_mpay__login_scan_code_login_toast, null, false);
                View toastLayout = view.findViewById(R.id.netease_mpay__login_scan_code_toast_layout);
                ViewGroup.LayoutParams layoutParams = toastLayout.getLayoutParams();
                // Width is always fixed to the max-width dimension, whatever the text length.
                layoutParams.width = finalContext.getResources().getDimensionPixelSize(R.dimen.netease_mpay__login_scan_code_toast_max_width);
                toastLayout.setLayoutParams(layoutParams);
                TextView toastMsg = view.findViewById(R.id.netease_mpay__login_scan_code_toast);
                toastMsg.setText(msg);
                return view;
            }
        };
    }
}
