package com.netease.android.extension.timingschedule;

/**
 * A schedule that runs its worker now and then: start arms it, each run ends with onTriggerEnd,
 * which arms the next one, and cancel stops it.
 */
public abstract class AbstractTimingSchedule {
    /** The work a schedule runs, on a background thread; it calls onTriggerEnd when done. */
    public interface ScheduleWorker {
        void onTriggerInThread();
    }

    protected volatile boolean isRunning = false;
    protected volatile ScheduleWorker scheduleWorker;

    public void setScheduleWorker(ScheduleWorker worker) {
        this.scheduleWorker = worker;
    }

    public abstract void onStart();

    public abstract void onCancel();

    /** Called by the worker when a run is over. */
    public abstract void onTriggerEnd();

    protected abstract void triggerDelay(long delay);

    protected abstract void triggerDirectly();

    /**
     * Runs the worker after delay ms, at once for 0; a negative delay arms nothing. Ignored while
     * the schedule is not running.
     */
    public void trigger(long delay) {
        if (!isRunning || delay < 0) {
            return;
        }
        if (delay == 0) {
            triggerDirectly();
        } else {
            triggerDelay(delay);
        }
    }
}
