/*
 * Holds one shared timeout entry and the Timer that ticks it. The first register starts a Timer
 * running TickTask every 100 ms. Every registration stores its entry under the same key, so a new
 * one replaces any pending one, and cancel removes it while the timer keeps running.
 */
package com.draletro.impl.timer;

import com.draletro.impl.speedtest.TimeoutListener;

import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public final class TimerCache {

    public static TimerCache INSTANCE;
    public final ConcurrentHashMap<String, TimedEntry> entries; // key -> entry
    public final long periodMillis = 100; // tick 周期
    public long lastTickMillis = 0;
    public Timer timer;
    public TickTask task;
    public boolean running = false;

    public TimerCache() {
        entries = new ConcurrentHashMap<>();
        new ConcurrentHashMap<>();
    }

    /**
     * Creates the shared instance on first call under a class lock.
     */
    public static TimerCache getInstance() {
        synchronized (TimerCache.class) {
            if (INSTANCE == null) {
                INSTANCE = new TimerCache();
            }
        }
        return INSTANCE;
    }

    public synchronized void register(long intervalMillis, TimeoutListener listener) {
        // The timer is started only once; later calls just swap the entry.
        if (!running) {
            if (timer == null) {
                timer = new Timer();
            }
            if (task == null) {
                task = new TickTask(this);
            }
            if (timer != null && task != null) {
                running = true;
                // Baseline for TickTask's first delta, so the first interval counts from this
                // registration.
                lastTickMillis = System.currentTimeMillis();
                timer.schedule(task, 0, periodMillis);
            }
        }
        TimedEntry entry = new TimedEntry(intervalMillis, listener);
        // All entries share one key, so at most one timeout is pending; registering again drops
        // the previous listener without calling it.
        if (entries.containsKey("timer_config_estimate_time")) {
            entries.replace("timer_config_estimate_time", entry);
        } else {
            entries.put("timer_config_estimate_time", entry);
        }
    }

    /**
     * Alias of register.
     */
    public synchronized void schedule(long intervalMillis, TimeoutListener listener) {
        register(intervalMillis, listener);
    }

    /**
     * Removing the entry stops its listener from firing; the Timer and the running flag are left
     * unchanged.
     */
    public synchronized void cancel() {
        if (entries != null && entries.containsKey("timer_config_estimate_time")) {
            entries.remove("timer_config_estimate_time");
        }
    }
}
