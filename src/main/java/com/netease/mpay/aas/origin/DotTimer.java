/*
 * Counts play time in whole seconds against a limit, ticking a listener at a fixed interval
 * through the given TaskScheduler. init must be called first; until then every method does nothing
 * and the getters return 0 or -1. start zeroes the count and begins ticking, and stop folds in the
 * time since the last tick and cancels the ticker. A durationMs of -1 marks the reset state, in
 * which restart, addDuration, setElapsed, stop and reset do nothing.
 */
package com.netease.mpay.aas.origin;

import android.os.SystemClock;

import com.netease.mpay.Logger2;

public class DotTimer {


    public interface TickListener {
        void onTick(int tickCount, long durationSeconds);
    }

    private static class InstanceHolder {
        private static DotTimer INSTANCE = new DotTimer();
    }

    public static DotTimer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean enabled;

    private long initialDelay;

    private TickListener listener;

    private String tag;

    /**
     * -1 means no limit has been started, or the timer was reset.
     */
    private long durationMs = -1;
    private int tickCount = 0;
    /**
     * Time counted up to lastTickMs; the time since then is added on each tick, on stop, and by
     * getElapsedSeconds while running.
     */
    private long accumulatedMs;
    private long lastTickMs;
    private volatile boolean running;

    private TaskScheduler scheduler;

    private DotTimer() {

    }

    private boolean isUnlimited() {
        return durationMs == -1;
    }

    /**
     * The tick period is initialDelay seconds, since the scheduler uses it as both first delay and
     * period; cancelSameTag replaces any ticker under the same tag, so a second start restarts
     * rather than stacking.
     */
    public synchronized void start(long durationSeconds) {
        if (!enabled) {
            return;
        }
        Logger2.log(running ? "restart DotTimer" : "start DotTimer");
        running = true;
        durationMs = durationSeconds * 1000;
        tickCount = 0;
        accumulatedMs = 0;
        lastTickMs = SystemClock.elapsedRealtime();
        scheduler.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                tickCount++;
                // elapsedRealtime includes deep sleep, so the count keeps up even when a tick
                // comes late.
                accumulatedMs += SystemClock.elapsedRealtime() - lastTickMs;
                lastTickMs = SystemClock.elapsedRealtime();
                if (listener != null) {
                    listener.onTick(tickCount, accumulatedMs / 1000);
                }
            }
        }, initialDelay, tag, true);
    }

    public synchronized void init(TaskScheduler scheduler, long initialDelay, TickListener listener, String tag) {
        enabled = true;
        this.scheduler = scheduler;
        this.initialDelay = initialDelay;
        this.listener = listener;
        this.tag = tag;
    }

    synchronized void restart() {
        if (!enabled) {
            return;
        }
        if (isUnlimited()) {
            Logger2.log("DotTimer has been reset, cannot be restart");
            return;
        }
        // Continues with what was left: a 600 s limit with 250 s elapsed gives start(350), which
        // zeroes the elapsed count.
        start(durationMs / 1000 - getElapsedSeconds());
    }

    synchronized void addDuration(long seconds) {
        if (!enabled) {
            return;
        }
        if (isUnlimited()) {
            return;
        }
        // Sets the limit to the time counted so far plus seconds: 120 s counted and seconds = 300
        // gives 420000 ms, so 300 s remain from the last tick.
        durationMs = accumulatedMs + seconds * 1000;
    }

    /**
     * Returns elapsed seconds; a second stop adds nothing because running is already false.
     */
    public synchronized long stop() {
        if (!enabled) {
            return 0;
        }
        if (isUnlimited()) {
            return 0;
        }
        if (running) {
            Logger2.log("stop DotTimer");
            this.accumulatedMs += SystemClock.elapsedRealtime() - lastTickMs;
            this.lastTickMs = SystemClock.elapsedRealtime();
        } else {
            Logger2.log("restop DotTimer");
        }
        running = false;
        scheduler.cancelByTag(tag);
        return this.accumulatedMs / 1000;
    }

    synchronized void setElapsed(long seconds) {
        if (!enabled) {
            return;
        }
        if (isUnlimited()) {
            return;
        }
        this.accumulatedMs = seconds * 1000;
    }

    /**
     * Refused while running, so stop must come first.
     */
    synchronized void reset() {
        if (!enabled) {
            return;
        }
        if (isUnlimited()) {
            return;
        }
        if (running) {
            Logger2.log("DotTimer is running, cannot be reset");
            return;
        }
        durationMs = -1;
        tickCount = 0;
        accumulatedMs = 0;
        lastTickMs = 0;
    }

    /**
     * Clamped at 0 once elapsed passes the limit; -1 means disabled or no limit.
     */
    long getRemainingSeconds() {
        long remaining;
        synchronized (this) {
            if (!enabled) {
                return -1;
            }

            if (isUnlimited()) {
                return -1;
            }
            remaining = durationMs / 1000 - getElapsedSeconds();
        }
        if (remaining < 0) {
            return 0;
        } else {
            return remaining;
        }
    }

    synchronized public long getElapsedSeconds() {
        if (!enabled) {
            return 0;
        }
        if (isUnlimited()) {
            return 0;
        }
        if (running) {
            // Integer division floors, so 1999 ms counts as 1 s.
            return (accumulatedMs + (SystemClock.elapsedRealtime() - lastTickMs)) / 1000;
        } else {
            return accumulatedMs / 1000;
        }
    }
}
