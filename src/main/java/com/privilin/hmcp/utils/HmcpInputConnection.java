/*
 * Wraps an InputConnection to turn deletions into DEL and FORWARD_DEL key presses and to detect
 * when the keyboard has really closed. When composing finishes, a check runs 300 ms later. If the
 * window's visible height is within 20% of the screen height, it calls onKeyBoardHide once and
 * drops the listener. Otherwise the one-shot flag is reset so a later finishComposingText
 * schedules another check. clearHmKeyBoardListener cancels a pending check and detaches the
 * listener and Activity.
 */
package com.privilin.hmcp.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.privilin.hmcp.countly.CountlyUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * 修复原生键盘bug：通过isNotCoverRootView判断键盘是否真正收起，异步任务是因为不确定：有些机型更慢(立即很多机型获取不准确)
 */

public class HmcpInputConnection extends InputConnectionWrapper {
    private static final String TAG = HmcpInputConnection.class.getSimpleName();
    private HmIMEManager.HmKeyBoardListener mListener;
    private Activity mActivity;
    /**
     * Captured once in the constructor and reported by uploadLog; 0 when no Activity was given.
     */
    private final float initRootViewVisibleHeight;
    /**
     * One-shot guard, true while a hide check is pending or after one has confirmed the hide.
     */
    private boolean isFinish;
    /**
     * Created on the constructing thread, which must have a Looper; the delayed hide check runs on
     * that thread.
     */
    private final Handler handler = new Handler();
    private float currentRootViewVisibleHeight;

    public HmcpInputConnection(InputConnection target, boolean mutable, HmIMEManager.HmKeyBoardListener listener, Activity activity) {
        super(target, mutable);
        this.mListener = listener;
        this.mActivity = activity;
        CountlyUtil.recordEvent("12708", "InputMethodName：" + HmIMEManager.getInstance().getInputMethodName());
        initRootViewVisibleHeight = getRootViewVisibleHeight();
        LogUtils.i(TAG, "HmcpInputConnection" + "：" + initRootViewVisibleHeight);
    }

    /**
     * Schedules at most one pending check; a null mListener means the hide was already reported or
     * cleared, so nothing is scheduled.
     */
    @Override
    public boolean finishComposingText() {
        LogUtils.i(TAG, "finishComposingText");
        boolean finishComposingText = super.finishComposingText();
        if (!isFinish && mListener != null) {
            isFinish = true;
            handler.postDelayed(hideKeyboardRunnable, 300);
        }
        return finishComposingText;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        return super.sendKeyEvent(event);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // 退格类删除转为DEL按键的按下与抬起, one per character; characters after the cursor become
        // forward deletes
        for (int i = 0; i < beforeLength; i++) {
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        for (int i = 0; i < afterLength; i++) {
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
            sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FORWARD_DEL));
        }
        // Returns true whether or not the key events were accepted; beforeLength 2 and afterLength
        // 1 send six key events.
        return true;
    }



    /**
     * After a confirmed hide the listener is nulled, so later finishComposingText calls never
     * schedule again. An exception leaves isFinish true, so no further check is scheduled.
     */
    private final Runnable hideKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isNotCoverRootView()) {
                    uploadLog();//上传log，看看具体数值。
                    mListener.onKeyBoardHide();
                    mListener = null;
                } else {
                    isFinish = false;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "isRealHide() Exception:" + e);
            }
        }
    };



    /**
     * Example: screen height 2000 with visible height 1700 gives 300/2000 = 0.15, below 0.2, so
     * the keyboard counts as hidden; visible height 1200 gives 0.4 and does not. Without an
     * Activity it reports hidden.
     */
    private boolean isNotCoverRootView() throws NoSuchFieldException, ClassNotFoundException,
            InvocationTargetException, IllegalAccessException, NoSuchMethodException {

        if (mActivity != null) {
            float rate = 0.2f;
            //获取屏幕显示大小
            WindowManager wm = mActivity.getWindowManager();
            Display display = wm.getDefaultDisplay();
            int screenHeight = display.getHeight();
            //获取rootViewVisibleHeight
            float rootViewVisibleHeight= getRootViewVisibleHeight();
            //比例
            float coveredShare = Math.abs(rootViewVisibleHeight - screenHeight) / screenHeight;
            LogUtils.i(TAG, rootViewVisibleHeight + "：isCoverRootView：" + coveredShare);
            return coveredShare < rate;
        } else {
            return true;
        }

    }

    /**
     * Removes the pending runnable before nulling the fields so that it cannot run against a
     * detached listener.
     */
    public void clearHmKeyBoardListener() {
        handler.removeCallbacks(hideKeyboardRunnable);
        this.mListener = null;
        this.mActivity = null;
    }

    private boolean isRootViewVisibleHeightNotChange() {
        currentRootViewVisibleHeight = getRootViewVisibleHeight();
        LogUtils.i(TAG, "initRootViewVisibleHeight：" + initRootViewVisibleHeight + "---currentRootViewVisibleHeight：" + currentRootViewVisibleHeight);
        return (initRootViewVisibleHeight == currentRootViewVisibleHeight);
    }




    /**
     * The visible display frame excludes the area covered by the keyboard, so its height shrinks
     * while the keyboard is up; returns 0 without an Activity or on error.
     */
    private float getRootViewVisibleHeight() {
        try {
            if (mActivity != null) {
                View rootView = mActivity.getWindow().getDecorView();
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                return r.height();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getRootViewVisibleHeight：" + e);
        }
        return 0;
    }

    private void uploadLog() {
        String log = "initRootViewVisibleHeight：" + initRootViewVisibleHeight + "  "
                + "currentRootViewVisibleHeight：" + currentRootViewVisibleHeight;
        CountlyUtil.recordEvent("12703", "finishComposingText：hide " + " log==" + log);
    }

}
