/*
 * Measures elapsed time against a duration, using SystemClock.elapsedRealtime so wall-clock
 * changes do not affect it. init must come first; before that every method does nothing or returns
 * 0 or -1. start sets the duration and schedules a repeating tick under key through
 * ScheduledTaskManager; each tick folds the time since the last tick into elapsed and reports
 * whole seconds to the listener. stop folds the current run into elapsed and cancels the tick, and
 * a single shared instance comes from InstanceHolder.
 */
package com.netease.ntunisdk.aas;

import android.os.SystemClock;

import com.netease.ntunisdk.aas.wigdet.AasLog;

// DotTimer 负责计时，借助 ScheduledTaskManager 循环计时
public final class DotTimer {
    /**
     * -1 means never started or reset; elapsed, extend, setElapsed and remaining all ignore the
     * timer in that state.
     */
    private long durationMillis = -1L;
    /**
     * Start of the current run; elapsed holds the milliseconds accumulated before it.
     */
    long lastStartRealtime;
    private ScheduledTaskManager owner;
    private String key;
    private long initialDelay;
    long elapsed;
    private volatile boolean running;
    TimerListener listener;
    int tickCount = 0;
    private boolean initialized;

    private DotTimer() {
    }

    private boolean isUnset() {
        return this.durationMillis == -1L;
    }

    synchronized long getElapsedSeconds() {
        if (this.initialized && !this.isUnset()) {
            // While running, the current run is added; e.g. elapsed 30000 ms plus a run started
            // 4500 ms ago gives 34 s.
            return this.running ? (SystemClock.elapsedRealtime() - this.lastStartRealtime + this.elapsed) / 1000L : this.elapsed / 1000L;
        } else {
            return 0L;
        }
    }

    final synchronized void resume() {
        if (!this.initialized) {
            return;
        }

        if (this.isUnset()) {
            AasLog.debug("DotTimer has been reset, cannot be restart");
            return;
        }
        // start zeroes elapsed, so resuming makes the remainder the new duration; e.g. 120 s with
        // 45 s used restarts as start(75).
        long remains = this.durationMillis / 1000L - this.getElapsedSeconds();
        this.start(remains);
    }

    // 开始计时，seconds 为计时总时长
    public final synchronized void start(long seconds) {
        // A restart replaces the duration and resets elapsed and tickCount, so counting begins
        // afresh.
        if (!this.initialized) {
            return;
        }

        AasLog.debug(this.running ? "restart DotTimer" : "start DotTimer");
        this.running = true;
        this.durationMillis = seconds * 1000L;
        this.tickCount = 0;
        this.elapsed = 0L;
        this.lastStartRealtime = SystemClock.elapsedRealtime();
        // The same key is used by stop to cancel this tick.
        this.owner.scheduleRepeating(new Runnable() {
            public final void run() {
                DotTimer.this.tickCount++;
                DotTimer dotTimer = DotTimer.this;
                // Folding the run into elapsed and moving the base forward makes the next tick
                // count only new time.
                dotTimer.elapsed = dotTimer.elapsed + (SystemClock.elapsedRealtime() - DotTimer.this.lastStartRealtime);
                DotTimer.this.lastStartRealtime = SystemClock.elapsedRealtime();
                if (DotTimer.this.listener != null) {
                    DotTimer.this.listener.onTick(DotTimer.this.elapsed / 1000L);
                }

            }
        }, this.initialDelay, this.key);
    }

    // 初始化计时器
    public final synchronized void init(ScheduledTaskManager owner, TimerListener listener, String key) {
        this.initialized = true;
        this.owner = owner;
        this.initialDelay = 10L;
        this.listener = listener;
        this.key = key;
    }

    // 停止计时
    public final synchronized long stop() {
        // Returns elapsed whole seconds, or 0 if not initialized or unset; a second stop adds no
        // time because running is already false.
        if (this.initialized && !this.isUnset()) {
            if (this.running) {
                AasLog.debug("stop DotTimer");
                this.elapsed = this.elapsed + (SystemClock.elapsedRealtime() - this.lastStartRealtime);
                this.lastStartRealtime = SystemClock.elapsedRealtime();
            } else {
                AasLog.debug("restop DotTimer");
            }

            this.running = false;
            this.owner.cancelTask(this.key);
        } else {
            return 0L;
        }

        return this.elapsed / 1000L;
    }

    final synchronized void extend(long seconds) {
        if (this.initialized && !this.isUnset()) {
            // New duration is stored elapsed plus the extra seconds, excluding any unfolded
            // current run; e.g. elapsed 60000 ms and extend(30) gives 90000 ms.
            this.durationMillis = this.elapsed + seconds * 1000L;
        }
    }

    // 复位
    final synchronized void reset() {
        // Refused while running, so stop must come first.
        if (this.initialized && !this.isUnset()) {
            if (this.running) {
                AasLog.debug("DotTimer is running, cannot be reset");
                return;
            }

            this.durationMillis = -1L;
            this.tickCount = 0;
            this.elapsed = 0L;
            this.lastStartRealtime = 0L;
        }
    }

    final synchronized void setElapsed(long seconds) {
        if (this.initialized && !this.isUnset()) {
            // Overwrites the accumulated time; while running, the current run is still added on
            // top when read.
            this.elapsed = seconds * 1000L;
        }
    }

    final long getRemainingSeconds() {
        synchronized(this) {
            if (this.initialized && !this.isUnset()) {
                long remains = this.durationMillis / 1000L - this.getElapsedSeconds();
                // Clamped at 0 once time is used up; -1 separately signals not initialized or
                // unset.
                return remains < 0L ? 0L : remains;

            } else {
                return -1L;
            }
        }
    }

    public interface TimerListener {
        void onTick(long seconds);
    }

    /**
     * Holder class so the single instance is created on first access.
     */
    static final class InstanceHolder {
        static final DotTimer INSTANCE = new DotTimer();

        private InstanceHolder() {
        }
    }
}
