/*
 * Shows toasts while catching exceptions raised inside the toast's internal handler on API levels
 * from N up to, but not including, O. The static block finds the private Toast.mTN field and its
 * mHandler field by reflection once. For each toast, showHooked swaps that handler for a
 * ToastHandler that delegates to the old one, but logs and reports any exception thrown during
 * dispatch. On other versions toasts are shown unchanged.
 */
package meltefen;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.netease.cc.common.log.CLog;

import java.lang.reflect.Field;

public class ToastUtil2 {
    public static Field tnField;

    public static Field handlerField;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                tnField = Toast.class.getDeclaredField("mTN");
                tnField.setAccessible(true);
                Class<?> TNClass = tnField.getType();
                handlerField = TNClass.getDeclaredField("mHandler");
                handlerField.setAccessible(true);
            } catch (Exception e) {
                CLog.e("ToastUtil", "ToastUtil reflect error");
                CrashReporter.report(e.getMessage(), "Field init");
            }
        }
    }

    public static void showText(Context context, String text, int duration) {
        // A null context shows nothing.
        if (context != null) {
            showHooked(Toast.makeText(context, text, duration));
        }
    }

    public static void showRes(Context context, int resId, int duration) {
        if (context != null) {
            showHooked(Toast.makeText(context, resId, duration));
        }
    }

    public static void showHooked(Toast toast) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                // If the static lookup failed, tnField is null and this throws; the catch reports
                // it, and the toast is still shown without the wrapper.
                Object tnObj = tnField.get(toast);
                Handler preHandler = (Handler) handlerField.get(tnObj);
                handlerField.set(tnObj, new ToastHandler(preHandler));
            } catch (Exception e) {
                CLog.e("ToastUtil", "try to hook error : %s", e, new Object[0]);
                CrashReporter.report(e.getMessage(), "hook handler");
            }
        }
        toast.show();
    }

    private static class ToastHandler extends Handler {
        public Handler target;

        public ToastHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Exceptions from handleMessage are logged and reported here instead of
                // propagating out of the toast's message loop.
                super.dispatchMessage(msg);
            } catch (Exception e) {
                CLog.e("ToastUtil", "system show toast error : %s", e.toString());
                CrashReporter.report(e.getMessage(), "dispatchMessage");
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }
}
