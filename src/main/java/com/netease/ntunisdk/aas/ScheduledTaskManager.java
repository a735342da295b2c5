/*
 * Runs delayed and repeating jobs on one scheduler thread, keyed by tag, and lets one-shot jobs be
 * paused and later resumed with only their remaining delay. Each job is recorded as a TaskEntry in
 * taskList. Scheduling a tag first cancels every entry with that tag, so each call leaves one
 * entry for it. pause cancels futures and banks the time each has already waited, and resume
 * reschedules the rest. cancelAll moves lastResumeTime forward, and a job runs its action only if
 * it was scheduled after that moment.
 */
package com.netease.ntunisdk.aas;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 封装定时器逻辑，支持暂停和继续
 */
public final class ScheduledTaskManager {

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Holds the elapsedRealtime of the last cancelAll. Jobs whose scheduledAt is not later than it
     * skip their action even if their future still fires.
     */
    long lastResumeTime = 0;
    /**
     * 0 means running; any positive elapsedRealtime means paused since that moment.
     */
    private long pausedAt = 0;

    static final class TaskEntry {
        String tag;
        Runnable task;
        ScheduledFuture future;
        long scheduledAt;
        long delay;
        long elapsedBeforePause;
        long resumedAt;

        /**
         * resumedAt starts at scheduledAt for a job started now and at 0 for one created while
         * paused, so pauseAll banks running time only for entries that actually ran.
         */
        private TaskEntry(String tag, Runnable task, ScheduledFuture future, long scheduledAt, long delay, boolean isPaused) {
            this.tag = tag;
            this.task = task;
            this.future = future;
            this.scheduledAt = scheduledAt;
            this.delay = delay;
            this.resumedAt = isPaused ? 0 : scheduledAt;
            this.elapsedBeforePause = 0;
        }
    }

    static final class TaskList {
        /**
         * Created lazily by add and set back to null by cancelAll.
         */
        ArrayList<TaskEntry> entries;

        synchronized void cancelAll() {
            if (null == entries || entries.size() <= 0) return;

            for (TaskEntry entry : entries) {
                if (null != entry.future) {
                    entry.future.cancel(true);
                }
            }

            entries = null;
        }

        synchronized void add(TaskEntry entry) {
            if (null == entries) {
                entries = new ArrayList<>();
            }
            entries.add(entry);
        }

        synchronized void cancelByTag(String tag) {
            if (null == entries || entries.size() <= 0) return;

            ArrayList<TaskEntry> matched = new ArrayList<>();
            for (TaskEntry entry : entries) {
                if (TextUtils.equals(entry.tag, tag)) {
                    matched.add(entry);
                    if (null != entry.future) {
                        entry.future.cancel(true);
                    }
                }
            }
            // Matches are removed in a second pass, because removing inside the for-each loop
            // would throw ConcurrentModificationException.
            for (TaskEntry entry : matched) {
                entries.remove(entry);
            }
        }

        synchronized void cancelByTagAndTime(String tag, long time) {
            if (null == entries || entries.size() <= 0) return;

            ArrayList<TaskEntry> matched = new ArrayList<>();
            for (TaskEntry entry : entries) {
                // Matching scheduledAt as well as tag makes a firing job remove only its own
                // entry, not a newer one that replaced it under the same tag.
                if (TextUtils.equals(entry.tag, tag) && entry.scheduledAt == time) {
                    matched.add(entry);
                    if (null != entry.future) {
                        // Uses false because this is called from inside the running job, and true
                        // would interrupt that same thread.
                        entry.future.cancel(false);
                    }
                }
            }
            for (TaskEntry entry : matched) {
                entries.remove(entry);
            }
        }

        synchronized void resumeAll(ScheduledExecutorService scheduler) {
            if (null == entries || entries.size() <= 0) return;

            for (TaskEntry entry : entries) {
                // Entries from scheduleRepeating store no task, so they are skipped and not
                // rescheduled here.
                if (null == entry.task) continue;

                entry.resumedAt = SystemClock.elapsedRealtime();
                // Example: a 30000 ms job that waited 12000 ms before pausing is rescheduled for
                // 18000 ms. A remainder of zero or less fires after 10 ms.
                long delay = entry.delay - entry.elapsedBeforePause;
                entry.future = scheduler.schedule(entry.task, delay > 0 ? delay : 10, TimeUnit.MILLISECONDS);
                AasLog.debug(String.format("resume schedule task: %d, %s", delay, entry.tag));
            }
        }

        synchronized void pauseAll() {
            if (null == entries || entries.size() <= 0) return;

            for (TaskEntry entry : entries) {
                // Entries without a future, such as ones added while paused, have no running time
                // to bank.
                if (null == entry.future) continue;

                entry.future.cancel(true);
                entry.future = null;
                if (entry.resumedAt > 0) {
                    // Time adds up across cycles: waiting 10000 ms, pausing, resuming and then
                    // waiting 5000 ms more leaves elapsedBeforePause at 15000.
                    entry.elapsedBeforePause += SystemClock.elapsedRealtime() - entry.resumedAt;
                }
                AasLog.debug(String.format("pause schedule task: %d, %s", entry.elapsedBeforePause, entry.tag));
            }
        }
    }

    final TaskList taskList = new TaskList();

    public synchronized void cancelAll() {
        lastResumeTime = SystemClock.elapsedRealtime();
        taskList.cancelAll();
    }

    /**
     * secondsDelay is converted to milliseconds. While paused, the entry is only recorded and is
     * started by the next resume.
     */
    public synchronized void schedule(final Runnable action, long secondsDelay, final String tag) {
        taskList.cancelByTag(tag);

        AasLog.debug("ScheduledFuture added : " + tag);
        long delay = secondsDelay * 1000;
        final long scheduledAt = SystemClock.elapsedRealtime();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                AasLog.debug("ScheduledFuture executed : " + tag);
                if(taskList != null )
                taskList.cancelByTagAndTime(tag, scheduledAt);
                // The action is skipped if the manager is paused when the job fires, or if
                // cancelAll ran after the job was scheduled.
                if (null != action && !isPaused() && scheduledAt > lastResumeTime) action.run();
            }
        };

        if(isPaused()) {
            taskList.add(new TaskEntry(tag, task, null, scheduledAt, delay, true));
        }else {
            ScheduledFuture future = scheduler.schedule(task, delay, TimeUnit.MILLISECONDS);
            taskList.add(new TaskEntry(tag, task, future, scheduledAt, delay, false));
        }
    }

    public synchronized void cancelTask(String tag) {
        taskList.cancelByTag(tag);
    }

    /**
     * Fires every `seconds` seconds, the first time after one period. The stored entry has delay 0
     * and no task, so pause cancels it and resume does not restart it.
     */
    public synchronized ScheduledFuture<?> scheduleRepeating(final Runnable task, long seconds, String tag) {
        taskList.cancelByTag(tag);

        final long scheduledAt = SystemClock.elapsedRealtime();
        ScheduledFuture future = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (scheduledAt > lastResumeTime && null != task) task.run();
            }
        }, seconds, seconds, TimeUnit.SECONDS);

        taskList.add(new TaskEntry(tag, null, future, scheduledAt, 0, false));
        return future;
    }

    /**
     * Pausing twice keeps the first pausedAt, and resume does nothing when not paused.
     */
    public synchronized void pause() {
        if (isPaused()) return;
        AasLog.debug("pause scheduled executor");
        pausedAt = SystemClock.elapsedRealtime();
        taskList.pauseAll();
    }

    public synchronized void resume() {
        if (isPaused()) {
            AasLog.debug("resume scheduled executor");
            pausedAt = 0;
            taskList.resumeAll(scheduler);
        }
    }

    final boolean isPaused() {
        return pausedAt > 0;
    }

    ;
}
