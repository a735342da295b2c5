package com.netease.glfacedetect.toast;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.netease.glfacedetect.video.utils.DLog;

import java.lang.reflect.Field;

/**
 * Toast crash workaround for API 24 and 25
 */
public class ToastNmr1Fix {

    /**
     * Check if have to fix, you can use {@link ToastNmr1Fix#fix(Toast)} even the method return false.
     *
     * @return true the bug exists
     */
    public static boolean checkIfNeed() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N;
    }

    /**
     * Apply workaround
     *
     * @param toast the toast object.
     */
    public static void fix(Toast toast) {
        if (!checkIfNeed()) {
            return;
        }
        try {
            Field fieldTN = Toast.class.getDeclaredField("mTN");
            fieldTN.setAccessible(true);
            Object objTn = fieldTN.get(toast);
            if (objTn != null) {
                Field fieldHandler = Class.forName("android.widget.Toast$TN").getDeclaredField("mHandler");
                fieldHandler.setAccessible(true);
                Object objHandler = fieldHandler.get(objTn);
                if (objHandler != null) {
                    Field fieldCallBack = Handler.class.getDeclaredField("mCallback");
                    fieldCallBack.setAccessible(true);
                    fieldCallBack.set(objHandler, new InternalHandlerCallback((Handler) objHandler));
                }
            }
        } catch (Throwable e) {
            DLog.e(ToastNmr1Fix.class.getSimpleName(), "handleMessage", e);
        }
    }

    /**
     * the wrapper handler callback
     */
    private static class InternalHandlerCallback implements Handler.Callback {

        private final Handler mHandler;

        public InternalHandlerCallback(Handler handler) {
            mHandler = handler;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                mHandler.handleMessage(msg);
            } catch (Throwable e) {
                DLog.e(getClass().getSimpleName(), "handleMessage", e);
            }
            // return true to bypass TN.handleMessage flow
            return true;
        }
    }

}
