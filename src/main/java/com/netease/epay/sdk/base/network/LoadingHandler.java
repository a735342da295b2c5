/*
 * Shows and hides a loading dialog, tagged netLoading, on an activity through LogicUtil. Each
 * dismissal is queued as a main-looper Handler message whose what code is derived from the
 * activity, so pending dismissals can be cancelled per activity. showLoading queues a 60-second
 * fallback dismissal. dismissLoading cancels pending messages and schedules a dismissal 150 ms
 * later, while dismissRightNow cancels them and dismisses at once.
 */
package com.netease.epay.sdk.base.network;

import app.diagnostics.NetworkConfig;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;

import java.util.List;

public class LoadingHandler {
    private Handler handler;

    private static LoadingHandler instance;

    private static final String DIALOG_TAG = "netLoading";

    /**
     * Uses hashCode modulo 10000, which gives codes from -9999 to 9999; different activities can
     * share a code and cancel each other's messages.
     */
    private int getActivityCode(Activity activity) {
        return activity == null ? 123 : activity.hashCode() % 10000;
    }

    public LoadingHandler() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static LoadingHandler getInstance() {
        if (instance == null) {
            synchronized (LoadingHandler.class) {
                if (instance == null) {
                    instance = new LoadingHandler();
                }
            }
        }
        return instance;
    }

    public void dismissDelayed(FragmentActivity activity, long delayMillis) {
        if (activity == null || activity.getSupportFragmentManager() == null) {
            return;
        }
        if (handler == null) return;
        // A message obtained with a Runnable runs that Runnable when delivered, and its what code
        // lets removeMessages cancel it.
        Message message = Message.obtain(
                handler,
                new Runnable() {
                    @Override
                    public void run() {
                        // Only a delay of exactly 60000 ms, as queued by showLoading, is also
                        // reported through ExceptionUtil before the dialog is dismissed.
                        if (delayMillis == 60000L)
                            ExceptionUtil.handleException(new Throwable(), "EP01F1_P");
                        LogicUtil.dismissLoading(DIALOG_TAG, activity);
                    }
                });
        message.what = getActivityCode(activity);
        handler.sendMessageDelayed(message, delayMillis);
    }

    public void dismissLoading(FragmentActivity activity) {
        if (handler != null) {
            // Runs before the null check in dismissDelayed, so a null activity still clears
            // messages under code 123.
            handler.removeMessages(getActivityCode(activity));
        }
        dismissDelayed(activity, 150L);
    }

    public void dismissRightNow(FragmentActivity activity) {
        if (activity == null || activity.getSupportFragmentManager() == null) {
            return;
        }
        if (handler != null) {
            handler.removeMessages(getActivityCode(activity));
            LogicUtil.dismissLoading(DIALOG_TAG, activity);
        }
    }

    public void showLoading(FragmentActivity activity, String url) {
        // The delay for each url comes from NetworkConfig.
        showLoading(url, NetworkConfig.getInstance().resolveDelay(activity, url), activity);
    }

    public void showLoading(FragmentActivity activity) {
        showLoading(null, 0, activity);
    }

    public void showLoading(String url, long delayMillis, FragmentActivity activity) {
        LogUtil.i("LoadingHandler #showLoading url=%s, delayMillis=%s act=%s", url, delayMillis, activity);
        if (activity == null || activity.getSupportFragmentManager() == null) {
            return;
        }

        // Recreates the handler if it is missing, unlike the dismiss methods, which just return.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        boolean hasLoadingDialog = false;
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i) != null && DIALOG_TAG.equals(list.get(i).getTag())) {
                hasLoadingDialog = true;
                break;
            }
        }
        if (hasLoadingDialog) {
            // The dialog is already showing, so pending dismissals for this activity, the
            // 60-second fallback included, are cancelled and nothing new is queued.
            handler.removeMessages(getActivityCode(activity));
            return;
        }
        LogicUtil.showLoading(url, delayMillis, DIALOG_TAG, activity);
        // Caps how long the dialog can stay up if no dismissLoading call arrives.
        this.dismissDelayed(activity, 60000L);//最多显示60s
    }
}
