/*
 * One pending timeout: its listener, interval, remaining firings and time accumulated so far,
 * which TickTask advances on each tick.
 */
package com.draletro.impl.timer;

import com.draletro.impl.speedtest.TimeoutListener;

public final class TimedEntry{
    public final TaskToken listener;
    public final long intervalMillis;
    public int remainingRepeats;
    public long elapsedMillis;

    public TimedEntry(long intervalMillis, TimeoutListener listener) {
        this.listener = listener;
        this.intervalMillis = intervalMillis;
        this.remainingRepeats = 0;
        this.elapsedMillis = 0;
    }

}
