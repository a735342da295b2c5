/*
 * Runs one timeout timer per transaction on the main thread. startTimerTask drops any earlier
 * timer, asks the subclass for a new task through createTask and posts it on a main-looper Handler
 * after mTimeOutSeconds. cancelTimerTask flags the task and removes the post. Both steps record a
 * ReportTimer event tagged with the task's hash code. mTask is the shared state, and isTaskOpen
 * reads it.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;

import com.privilin.hmcp.beans.ReportTimer;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;

public abstract class BaseTransaction {
    private final String TAG = BaseTransaction.class.getSimpleName();
    public String mTaskName;
    /**
     * Delay in seconds, multiplied by 1000 for postDelayed, so the default 5 waits 5000 ms; a
     * change takes effect on the next startTimerTask.
     */
    public int mTimeOutSeconds = 5;
    public BaseTimerTask mTask = null;
    public Handler mMainHandler;

    public BaseTransaction(Context context, String taskName) {
        mTaskName = taskName;
        mMainHandler = new Handler(context.getMainLooper());
    }

    public void startTimerTask() {
        cancelTimerTask();
        LogUtils.d(TAG, "start task:" + mTaskName);
        // A null task skips the post and records an error event instead, leaving mTask null so
        // isTaskOpen returns false.
        mTask = createTask();
        if (mTask != null && mMainHandler != null) {
            mMainHandler.postDelayed(mTask, mTimeOutSeconds * 1000);
            CountlyUtil.recordErrorEventRaw(JsonUtil.toJsonString(new ReportTimer(mTaskName, mTask.hashCode() + "",
                    mTimeOutSeconds * 1000, false, ReportTimer.Action.CREATE)));
        } else {
            CountlyUtil.recordErrorEvent("baseTransaction cannot start timerTask");
        }
    }

    public void cancelTimerTask() {
        if (mTask == null) {
            return;
        }
        LogUtils.d(TAG, "cancel timer:" + mTaskName);
        CountlyUtil.recordErrorEventRaw(JsonUtil.toJsonString(new ReportTimer(mTaskName, mTask.hashCode() + "",
                mTimeOutSeconds * 1000, false, ReportTimer.Action.CANCEL)));
        // Both the flag and the pending post are cleared, and mTask is then nulled, so a later
        // startTimerTask's own cancel call returns at once.
        mTask.cancel();
        mMainHandler.removeCallbacks(mTask);
        mTask = null;
    }

    public boolean isTaskOpen() {
        return mTask != null && !mTask.isCancel();
    }

    public abstract BaseTimerTask createTask();

    public abstract class BaseTimerTask implements Runnable {
        public boolean cancel = false;

        public BaseTimerTask() {

        }

        public void cancel() {
            cancel = true;
        }

        public boolean isCancel() {
            return cancel;
        }

        /**
         * The base run does nothing beyond this check, so an overriding run must test cancel
         * itself to stop after cancelTimerTask.
         */
        public void run() {
            if (cancel) {
                return;
            }
        }

    }
}
