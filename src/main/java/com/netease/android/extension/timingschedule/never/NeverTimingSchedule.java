/*
 * Runs a worker callback on a background daemon Timer only when a trigger asks for it. onStart
 * schedules nothing; it only marks the schedule running and makes sure a timer exists. Each
 * trigger replaces any pending task with a new one. That task calls
 * scheduleWorker.onTriggerInThread on the timer thread once the delay has passed.
 */
package com.netease.android.extension.timingschedule.never;

import com.netease.android.extension.timingschedule.AbstractTimingSchedule;

import java.util.Timer;
import java.util.TimerTask;

public class NeverTimingSchedule extends AbstractTimingSchedule {

    private Timer uploaderTimer;
    private TimerTask uploaderTimerTask;

    public NeverTimingSchedule(){
        this.uploaderTimer = new Timer("Thread_"+NeverTimingSchedule.class.getSimpleName(), true);
    }

    @Override
    public void onStart() {
        if(isRunning) return;
        if(null == uploaderTimer) {
            uploaderTimer = new Timer("Thread_"+NeverTimingSchedule.class.getSimpleName(), true);
        }
        isRunning = true;
    }

    /**
     * A Timer cannot be reused once cancelled, so it is dropped here and recreated by onStart.
     */
    @Override
    public void onCancel() {
        if(null != uploaderTimer) {
            uploaderTimer.cancel();
            uploaderTimer = null;
            uploaderTimerTask = null;
        }
        isRunning = false;
    }

    @Override
    protected void triggerDelay(long delay) {
        // Cancelling a pending task merges repeated triggers into one run. For example,
        // triggerDelay(5000) followed by triggerDelay(1000) runs the worker once, about 1000 ms
        // later.
        if(null != uploaderTimerTask) {
            uploaderTimerTask.cancel();
        }
        uploaderTimerTask = new UploaderTimerTask();
        // onCancel sets the timer to null, so onStart has to run again after a cancel before the
        // next trigger.
        uploaderTimer.schedule(uploaderTimerTask, delay);
    }

    @Override
    protected void triggerDirectly() {
        triggerDelay(0);
    }

    @Override
    public void onTriggerEnd() {

    }

    class UploaderTimerTask extends TimerTask{
        @Override
        public void run() {
            if (null != scheduleWorker) {
                scheduleWorker.onTriggerInThread();
            }
        }
    }

}
