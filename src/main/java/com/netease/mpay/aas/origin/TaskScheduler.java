/*
 * Runs delayed and repeating tasks on one background thread and keeps each future under a string
 * tag so callers can cancel by tag. cancelAll cancels everything registered and also records the
 * time, so any wrapper created before that moment does nothing if it still fires, while tasks
 * scheduled afterwards run normally. One-shot tasks remove their own registry entry when they
 * fire; repeating ones stay until cancelled. Delays and intervals are in seconds.
 */
package com.netease.mpay.aas.origin;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.mpay.Logger2;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {

    /**
     * startTime, together with tag, identifies the entry a one-shot task removes when it fires.
     */
    private class ScheduledTask {
        String tag;
        ScheduledFuture future;
        long startTime;
    }

    private class TaskRegistry {

        ArrayList<ScheduledTask> entries;

        /**
         * Interrupts running tasks and drops the list; add creates a new one on demand.
         */
        synchronized void cancelAll() {
            if (entries != null && entries.size() > 0) {
                for (ScheduledTask task : entries) {
                    if (task.future != null) {
                        task.future.cancel(true);
                    }
                }
                entries = null;
            }
        }

        /**
         * Cancels with interruption every entry whose tag equals the given one, null matching
         * null, and removes them after the loop so the list is not changed while it is iterated.
         */
        synchronized void cancelTag(String tag) {

            if (entries != null && entries.size() > 0) {
                ArrayList<ScheduledTask> taskToCancel = new ArrayList<>();
                for (ScheduledTask task : entries) {
                    if (TextUtils.equals(task.tag, tag)) {
                        taskToCancel.add(task);
                        if (task.future != null) {
                            task.future.cancel(true);
                        }
                    }
                }
                for (ScheduledTask task : taskToCancel) {
                    entries.remove(task);
                }
            }
        }

        /**
         * Called from the task's own run, so cancel(false) marks the future without interrupting
         * the thread that is running it.
         */
        synchronized void cancelTagAt(String tag, long startTime) {

            if (entries != null && entries.size() > 0) {
                ArrayList<ScheduledTask> taskToCancel = new ArrayList<>();
                for (ScheduledTask task : entries) {
                    if (TextUtils.equals(task.tag, tag) && task.startTime == startTime) {
                        taskToCancel.add(task);
                        if (task.future != null) {
                            task.future.cancel(false);
                        }
                    }
                }
                for (ScheduledTask task : taskToCancel) {
                    entries.remove(task);
                }
            }
        }

        synchronized void add(String tag, ScheduledFuture future, long startTime) {
            if (entries == null) {
                entries = new ArrayList<>();
            }
            ScheduledTask entry = new ScheduledTask();
            entry.tag = tag;
            entry.future = future;
            entry.startTime = startTime;
            entries.add(entry);
        }
    }

    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private TaskRegistry tasks = new TaskRegistry();

    // 停止所有定时任务，之后添加的定时任务会生效
    synchronized public void cancelAll() {
        // Uses elapsedRealtime like startTime so the two compare; a task scheduled in the same
        // millisecond also counts as cancelled, since the check is strictly greater.
        cancelTime = SystemClock.elapsedRealtime();
        tasks.cancelAll();
    }

    /**
     * 0 lets every task run until the first cancelAll.
     */
    private long cancelTime = 0;

    synchronized public void cancelByTag(String tag) {
        tasks.cancelTag(tag);
    }

    /**
     * interval is both the first delay and the period, in seconds: an interval of 60 runs first
     * after 60 s, then every 60 s.
     */
    synchronized public ScheduledFuture<?> scheduleRepeating(final Runnable task, final long interval, final String tag, boolean cancelSameTag) {
        if(cancelSameTag) {
            tasks.cancelTag(tag);
        }
        final long startTime = SystemClock.elapsedRealtime();
        ScheduledFuture future = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (startTime > cancelTime) {
                    if (task != null) {
                        task.run();
                    }
                }
            }
        }, interval, interval, TimeUnit.SECONDS);
        tasks.add(tag, future, startTime);
        return future;
    }


    synchronized public ScheduledFuture<?> schedule(final Runnable task, long delay, final String tag, boolean cancelSameTag) {
        if(cancelSameTag) {
            tasks.cancelTag(tag);
        }
        Logger2.log("ScheduledFuture added : " + tag);
        final long startTime = SystemClock.elapsedRealtime();
        ScheduledFuture future = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                Logger2.log("ScheduledFuture executed : " + tag);
                if (tasks != null) {
                    synchronized (TaskScheduler.this) {
                        // Removes its own entry before running, so finished one-shot tasks do not
                        // pile up in the registry.
                        tasks.cancelTagAt(tag, startTime);
                    }
                }
                if (startTime > cancelTime) {

                    if (task != null) {
                        task.run();
                    }
                }
            }
        }, delay, TimeUnit.SECONDS);
        tasks.add(tag, future, startTime);
        return future;
    }

}
