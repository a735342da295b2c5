/*
 * Runs the worker repeatedly on a daemon java.util.Timer. onStart creates a fresh Timer and passes
 * delay to the inherited trigger. Each scheduled task calls scheduleWorker.onTriggerInThread on
 * the timer thread, and onTriggerEnd passes period to trigger for the next one-shot run.
 */
package com.netease.android.extension.timingschedule.timer;

import com.netease.android.extension.timingschedule.AbstractTimingSchedule;
import com.netease.android.extension.util.ELog;

import java.util.Timer;
import java.util.TimerTask;

public class TimerTimingSchedule extends AbstractTimingSchedule {

    private Timer timer;
    private TimerTask timerTask;
    private long delay, period;

    public TimerTimingSchedule(long delay, long period) {
        this.delay = delay;
        this.period = period;
    }

    @Override
    public void onStart() {
        if (this.isRunning) return;
        // A new Timer is created on each start because onCancel cancels the old one, and a
        // cancelled Timer rejects new tasks.
        this.timer = new Timer("Thread_" + TimerTimingSchedule.class.getSimpleName(), true);
        this.isRunning = true;
        trigger(delay);
    }

    @Override
    public void onCancel() {
        if(null != this.timer) {
            this.timer.cancel();
            this.timerTask = null;
        }
        this.isRunning = false;
    }

    @Override
    protected void triggerDelay(long delay) {
        // Only one task is pending at a time, so a new trigger replaces the earlier one.
        if(null != this.timerTask) {
            this.timerTask.cancel();
        }
        this.timerTask = new UploaderTimerTask();
        try{
            timer.schedule(this.timerTask, delay);
        } catch (Throwable e){
            ELog.e("[TimerTimingSchedule]triggerDelay, timer.schedule error: ", e);
        }
    }

    @Override
    protected void triggerDirectly() {
        triggerDelay(0);
    }

    @Override
    public void onTriggerEnd() {
        trigger(period);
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
